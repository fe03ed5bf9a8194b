package com.dalvaro.andcode.core.api

import app.opencode.util.CodecHelpers

/**
 * V2: Parse a single V2Model from server response
 */
internal class ProvidersModelParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = CodecHelpers.parseData(client, body, client.json)
        // Expects a single object; an array payload here fails to decode.
        client.json.decodeFromJsonElement(V2Model.serializer(), element)
    }
}
