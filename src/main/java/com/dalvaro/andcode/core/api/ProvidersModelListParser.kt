/*
 * Parses a body to JSON, applies unwrapData, and decodes a List of V2Model. It takes the same
 * steps as the single-model parser but uses a list serializer.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse list of V2Model from server response
 */
internal class ProvidersModelListParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2Model.serializer()), element)
    }
}
