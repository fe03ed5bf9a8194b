/*
 * Decodes a create response body into one OpenCodeSession using the client's Json configuration.
 */
package com.dalvaro.andcode.core.api

class CreateSessionParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        return client.json.decodeFromString(OpenCodeSession.serializer(), responseBody)
    }
}
