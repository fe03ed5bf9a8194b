/*
 * Decodes a response body into a V2SessionInfo after unwrapData. The result comes back as Any?, so
 * callers cast it.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

// V2 session
internal class RawSessionParser(private val client: OpenCodeV2ApiClient) :
    (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(V2SessionInfo.serializer(), element)
    }
}
