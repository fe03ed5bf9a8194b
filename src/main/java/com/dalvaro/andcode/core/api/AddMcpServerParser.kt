/*
 * Decodes a response body that is a JSON object with string keys into a map of McpAuthStatus
 * values, using the client's Json configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

class AddMcpServerParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        return client.json.decodeFromString(
            MapSerializer(
                String.serializer(),
                McpAuthStatus.serializer(),
            ),
            responseBody,
        )
    }
}
