/*
 * Function object that decodes a response body into McpAuthStart with the client's shared json
 * configuration.
 */
package com.dalvaro.andcode.core.api

class OpenCodeApiClientMcpAuthBody(private val client: OpenCodeApiClient) : (String) -> McpAuthStart {
    override fun invoke(responseBody: String): McpAuthStart =
        client.json.decodeFromString(McpAuthStart.serializer(), responseBody)
}
