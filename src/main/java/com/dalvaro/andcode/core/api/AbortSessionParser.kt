/*
 * Decodes a response body as one JSON boolean using the client's shared Json configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer

class AbortSessionParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        return client.json.decodeFromString(Boolean.serializer(), responseBody)
    }
}
