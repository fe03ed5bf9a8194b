/*
 * Turns a response body into a V2LocationInfo. The body is parsed to JSON, passed through the
 * client's unwrapData, then decoded, and JSON that doesn't match makes decoding throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse LocationInfo from server response
 */
internal class PathInfoParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(V2LocationInfo.serializer(), element)
    }
}
