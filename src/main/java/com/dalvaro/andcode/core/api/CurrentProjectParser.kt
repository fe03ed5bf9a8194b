/*
 * Decodes a response body into one OpenCodeProject with the client's Json configuration.
 */
package com.dalvaro.andcode.core.api

class CurrentProjectParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(body: String): Any? {
        return client.json.decodeFromString(OpenCodeProject.serializer(), body)
    }
}
