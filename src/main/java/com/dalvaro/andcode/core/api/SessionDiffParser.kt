/*
 * Decodes a response body into a List of V2FileChange. It runs unwrapData on the parsed tree
 * first, and invoke lets an instance be passed as a parser.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

internal class SessionDiffParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2FileChange.serializer()), element)
    }
}
