/*
 * Function object that decodes a response body into McpAuthStatus with the client's shared json
 * configuration.
 */
package com.dalvaro.andcode.core.api

class OpenCodeApiClientMcpAuthCallbackBody(private val client: OpenCodeApiClient) : (String) -> McpAuthStatus {
    override fun invoke(responseBody: String): McpAuthStatus =
        client.json.decodeFromString(McpAuthStatus.serializer(), responseBody)
}
