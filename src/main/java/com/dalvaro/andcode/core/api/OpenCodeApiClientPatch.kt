/*
 * Sends a PATCH whose body is the given JsonObject serialized as JSON, on the IO dispatcher, and
 * decodes the response as T.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend inline fun <reified T> OpenCodeApiClient.patch(
    path: String,
    queryParameters: List<Pair<String, String>>,
    body: JsonObject,
): T = withContext(Dispatchers.IO) {
    // Unlike in get and post, queryParameters has no default here, so every caller passes it
    // explicitly.
    val request = requestBuilder(path, queryParameters)
        .patch(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
        .build()
    execute(request) { responseBody -> json.decodeFromString<T>(responseBody) }
}
