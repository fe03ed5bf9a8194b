/*
 * Decodes a response body into one OpenCodeFileContent with the client's Json configuration.
 */
package com.dalvaro.andcode.core.api

class FileContentParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(body: String): Any? {
        return client.json.decodeFromString(OpenCodeFileContent.serializer(), body)
    }
}
