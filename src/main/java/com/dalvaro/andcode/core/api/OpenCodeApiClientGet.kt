/*
 * Builds a GET request from the path and query pairs, runs it on the IO dispatcher, and decodes
 * the response body as T.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

internal suspend inline fun <reified T> OpenCodeApiClient.get(
    path: String,
    queryParameters: List<Pair<String, String>> = emptyList(),
): T = withContext(Dispatchers.IO) {
    val request = requestBuilder(path, queryParameters).get().build()
    // T is reified, so each inline call site fixes the type that the body is decoded into.
    execute(request) { body -> json.decodeFromString<T>(body) }
}
