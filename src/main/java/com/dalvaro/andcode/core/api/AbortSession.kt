/*
 * Asks the server to interrupt a session by posting an empty JSON object to its interrupt
 * endpoint, and returns whether the reply says the session was interrupted.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

internal suspend fun OpenCodeV2ApiClient.abortSession(sessionId: String): Boolean {
    val request = requestBuilder("api/session/${encodePath(sessionId)}/interrupt")
        .post(jsonBody(buildJsonObject {}))
        .build()
    return execute(request) { responseJson ->
        // A missing or non-primitive "interrupted" field counts as interrupted.
        val data = (json.parseToJsonElement(responseJson).jsonObject["interrupted"] as? JsonPrimitive)
            ?.booleanOrNull ?: true
        data
    }
}
