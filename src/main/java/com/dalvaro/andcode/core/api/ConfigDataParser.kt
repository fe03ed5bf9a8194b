/*
 * Returns the unwrapData result of a parsed body as a raw JsonElement; JsonElement.serializer
 * accepts any shape, so callers must read the tree themselves.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

class ConfigDataParser(private val client: OpenCodeV2ApiClient) : (String) -> JsonElement {
    override fun invoke(body: String): JsonElement {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            JsonElement.serializer(),
            data,
        )
    }
}
