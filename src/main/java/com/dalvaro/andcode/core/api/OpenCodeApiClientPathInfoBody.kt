/*
 * Function object that decodes a response body into OpenCodePathInfo with the client's shared json
 * configuration.
 */
package com.dalvaro.andcode.core.api

class OpenCodeApiClientPathInfoBody(private val client: OpenCodeApiClient) : (String) -> OpenCodePathInfo {
    override fun invoke(body: String): OpenCodePathInfo =
        client.json.decodeFromString(OpenCodePathInfo.serializer(), body)
}
