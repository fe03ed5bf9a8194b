/*
 * Decodes the unwrapped response into a Map from String to JsonElement, so each value stays raw
 * JSON for later handling. An element that is not a JSON object makes decoding throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse a reconcile map response
 */
internal class ReconcileMapParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(MapSerializer(String.serializer(), JsonElement.serializer()), element)
    }
}
