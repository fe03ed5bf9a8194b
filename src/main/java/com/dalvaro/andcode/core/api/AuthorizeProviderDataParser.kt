/*
 * Decodes a response body into one V2OAuthAttempt after running the parsed JSON through
 * unwrapData; the class serves as a plain string-to-object function.
 */
package com.dalvaro.andcode.core.api

class AuthorizeProviderDataParser(private val client: OpenCodeV2ApiClient) :
    (String) -> V2OAuthAttempt {
    override fun invoke(body: String): V2OAuthAttempt {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            V2OAuthAttempt.serializer(),
            data,
        )
    }
}
