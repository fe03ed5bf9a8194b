/*
 * Decodes a response body into a List of V2Project after parsing it and running it through
 * unwrapData. The invoke signature lets an instance be used as a parser function.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse list of V2Project from server response
 */
internal class ProjectsParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2Project.serializer()), element)
    }
}
