/*
 * Reads a session delete response body as a single JSON boolean through the client's Json
 * configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer

class SessionDeleteParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        return client.json.decodeFromString(Boolean.serializer(), responseBody)
    }
}
