/*
 * Decodes a response body into one OpenCodeSession with the client's Json configuration.
 */
package com.dalvaro.andcode.core.api

class ArchiveSessionParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        return client.json.decodeFromString(OpenCodeSession.serializer(), responseBody)
    }
}
