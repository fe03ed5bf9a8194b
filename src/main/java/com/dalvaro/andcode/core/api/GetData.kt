/*
 * Builds a GET request from a path and query pairs and hands it to execute with the caller's
 * parser.
 */
package com.dalvaro.andcode.core.api

private suspend fun <T> OpenCodeV2ApiClient.getData(
    path: String,
    query: List<Pair<String, String?>>,
    parse: (String) -> T,
): T = execute(
    request = requestBuilder(path, query).get().build(),
    parse = parse,
)
