/*
 * Follows the same GET flow as get, but decodes the body as a JSON array of T.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

internal suspend inline fun <reified T> OpenCodeApiClient.getList(
    path: String,
    queryParameters: List<Pair<String, String>> = emptyList(),
): List<T> = withContext(Dispatchers.IO) {
    val request = requestBuilder(path, queryParameters).get().build()
    // A body of [] decodes to an empty list.
    execute(request) { body -> json.decodeFromString<List<T>>(body) }
}
