/*
 * Decodes a response body into one ProviderAuthAuthorization using the client's Json
 * configuration.
 */
package com.dalvaro.andcode.core.api

class AuthorizeProviderParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        return client.json.decodeFromString(ProviderAuthAuthorization.serializer(), responseBody)
    }
}
