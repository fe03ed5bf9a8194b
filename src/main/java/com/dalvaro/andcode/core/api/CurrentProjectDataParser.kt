/*
 * Turns a response body into a V2LocationInfo: the parsed tree goes through unwrapData and is then
 * decoded with the V2LocationInfo serializer.
 */
package com.dalvaro.andcode.core.api

class CurrentProjectDataParser(private val client: OpenCodeV2ApiClient) : (String) -> V2LocationInfo {
    override fun invoke(body: String): V2LocationInfo {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            V2LocationInfo.serializer(),
            data,
        )
    }
}
