/*
 * Parses a response body to a JSON tree, runs it through the client's unwrapData, and decodes the
 * result as a list of V2Form.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse list of V2Form from server response
 */
internal class PendingFormsParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2Form.serializer()), element)
    }
}
