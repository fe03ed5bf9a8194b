package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject

/**
 * Post a JSON body and decode the response data.
 */
suspend inline fun <reified T> OpenCodeV2ApiClient.postDataCall(
    path: String,
    query: List<Pair<String, String>>,
    body: JsonObject,
): T =
    execute(
        requestBuilder(path, query).post(jsonBody(body)).build(),
        parser = postDataRawParser<T>(),
    )
