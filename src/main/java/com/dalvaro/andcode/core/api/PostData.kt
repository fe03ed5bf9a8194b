/*
 * Builds a POST request with the given object as JSON body plus path and query, then runs it
 * through execute with the supplied parser.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject

private suspend fun <T> OpenCodeV2ApiClient.postData(
    path: String,
    query: List<Pair<String, String?>>,
    body: JsonObject,
    parse: (String) -> T,
): T = execute(
    request = requestBuilder(path, query).post(jsonBody(body)).build(),
    parse = parse,
)
