/*
 * Sends the given JSON object as a PATCH to the "config" path and returns the response as a
 * generic JsonElement. client.execute runs the request and passes the body string to parseBody.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

internal class OpenCodeApiClientUpdateConfig2(
    private val client: OpenCodeApiClient,
    private val patch: JsonObject,
) {
    suspend operator fun invoke(scope: CoroutineScope): JsonElement {
        val request = client.requestBuilder("config")
            .patch(patch.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
            .build()
        return client.execute(request) { body -> parseBody(client, body) }
    }

    companion object {
        /**
         * No schema is applied here, so any well-formed JSON is accepted; malformed text throws.
         */
        fun parseBody(client: OpenCodeApiClient, body: String): JsonElement = client.json.parseToJsonElement(body)
    }
}
