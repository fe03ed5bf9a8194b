/*
 * Decodes a response body into a single V2SessionInfo after unwrapData; a body whose shape does
 * not match that type makes the decode throw.
 */
package com.dalvaro.andcode.core.api

class CreateSessionDataParser(private val client: OpenCodeV2ApiClient) : (String) -> V2SessionInfo {
    override fun invoke(body: String): V2SessionInfo {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            V2SessionInfo.serializer(),
            data,
        )
    }
}
