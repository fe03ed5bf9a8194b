/*
 * Sends a POST that carries the JsonObject serialized under OpenCodeApiClient.JSON_MEDIA_TYPE, and
 * decodes the response as T on the IO dispatcher.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend inline fun <reified T> OpenCodeApiClient.post(
    path: String,
    queryParameters: List<Pair<String, String>> = emptyList(),
    body: JsonObject,
): T = withContext(Dispatchers.IO) {
    // Because queryParameters has a default and precedes body, a caller that skips it must pass
    // body by name.
    val request = requestBuilder(path, queryParameters)
        .post(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
        .build()

    execute(request) { responseBody -> json.decodeFromString<T>(responseBody) }
}
