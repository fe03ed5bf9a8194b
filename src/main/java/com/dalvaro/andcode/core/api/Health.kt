/*
 * Checks the server by requesting api/info and, when parsing succeeds, reports it up along with
 * the version it returns.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.jsonObject

internal suspend fun OpenCodeV2ApiClient.health(): OpenCodeHealth {
    val request = requestBuilder("api/info").get().build()
    return execute(request) { body -> parseHealth(body) }
}

private fun OpenCodeV2ApiClient.parseHealth(body: String): OpenCodeHealth {
    // A body that is not a JSON object makes jsonObject throw.
    val parsed = json.parseToJsonElement(body).jsonObject
    // A reply without a version throws IllegalStateException instead of producing a result with no
    // version.
    val version = textOf(parsed, "version") ?: error("OpenCode V2 info response had no version")
    return OpenCodeHealth(true, version)
}
