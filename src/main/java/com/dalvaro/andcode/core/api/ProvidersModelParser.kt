/*
 * Decodes one V2Model from a response body: it parses the body, applies unwrapData through the
 * client, then decodes. JSON that does not match V2Model makes decoding throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse a single V2Model from server response
 */
internal class ProvidersModelParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(V2Model.serializer(), element)
    }
}
