/*
 * Decodes a response body into a List of V2Credential with the client's Json, after passing the
 * parsed tree through unwrapData. An empty JSON array yields an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse list of V2Credential from server response
 */
internal class RemoveProviderAuthParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2Credential.serializer()), element)
    }
}
