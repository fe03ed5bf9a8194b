/*
 * Sends a JSON POST on the IO dispatcher for calls whose reply is not needed, and returns Unit
 * once execute finishes.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Handler for execute that discards the body and returns Unit.
 */
private fun ignoreResponse(responseBody: String) = Unit

internal suspend fun OpenCodeApiClient.postWithoutResponse(
    path: String,
    queryParameters: List<Pair<String, String>>,
    body: JsonObject,
) {
    withContext(Dispatchers.IO) {
        val request = requestBuilder(path, queryParameters)
            .post(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
            .build()

        execute(request) { responseBody -> ignoreResponse(responseBody) }
    }
}
