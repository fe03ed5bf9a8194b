/*
 * Function object that turns a response body string into OpenCodeHealth using the client's json
 * instance.
 */
package com.dalvaro.andcode.core.api

class OpenCodeApiClientHealthBody(private val client: OpenCodeApiClient) : (String) -> OpenCodeHealth {
    override fun invoke(body: String): OpenCodeHealth =
        client.json.decodeFromString(OpenCodeHealth.serializer(), body)
}
