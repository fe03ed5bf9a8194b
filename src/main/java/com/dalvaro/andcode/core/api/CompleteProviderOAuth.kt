/*
 * Posts the provider OAuth callback and returns the server's boolean reply. The JSON body carries
 * the method index and, when present, the code. The provider id is path-encoded, the request runs
 * on the client's providerAuthHttpClient, and the companion's parser decodes the reply.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.RequestBody.Companion.toRequestBody

internal class CompleteProviderOAuth(
    private val client: OpenCodeApiClient,
    private val providerId: String,
    private val methodIndex: Int,
    private val code: String?,
) : () -> Any? {
    override fun invoke(): Any? {
        val methodIndex: Int = this.methodIndex
        val code: String? = this.code
        val body = buildJsonObject {
            put("method", methodIndex)
            // A null or blank code is left out, so method 2 with code " " sends only {"method":2}.
            if (code != null && code.isNotBlank()) {
                put("code", code)
            }
        }
        val request = client.requestBuilder("provider/${client.encodePath(providerId)}/oauth/callback")
            .post(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
            .build()
        return client.execute(request, client.providerAuthHttpClient) { responseBody ->
            parseBooleanResult(client, responseBody)
        }
    }

    companion object {
        private fun parseBooleanResult(client: OpenCodeApiClient, responseBody: String): Boolean {
            return client.json.decodeFromString(Boolean.serializer(), responseBody)
        }
    }
}
