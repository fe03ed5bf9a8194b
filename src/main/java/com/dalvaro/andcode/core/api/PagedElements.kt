/*
 * Gathers the data arrays of every page of a cursor-paged GET endpoint into one list, using each
 * page's cursor.next to request the next; it stops when no cursor comes back, a cursor repeats, or
 * 100 pages are fetched.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

internal suspend fun OpenCodeV2ApiClient.pagedElements(
    path: String,
    query: List<Pair<String, String?>>,
): List<JsonElement> {
    val result = mutableListOf<JsonElement>()
    val seen = mutableSetOf<String>()
    var cursor: String? = null
    var page = 0
    do {
        // Follow-up pages drop the ordering and continue from the cursor.
        val pageQuery = if (cursor == null) {
            query
        } else {
            query.filterNot { it.first == "order" } + ("cursor" to cursor)
        }
        val request = requestBuilder(path, pageQuery).get().build()
        val json = execute(request) { responseBody -> parseBody(responseBody) }
        // A page without a data array adds nothing yet still counts toward the page limit.
        result += arrOf(json, "data").orEmpty()
        // Stop once a cursor repeats.
        cursor = objOf(json, "cursor")
            ?.let { textOf(it, "next") }
            ?.takeIf(seen::add)
        page += 1
    } while (cursor != null && page < 100)
    return result
}

private fun OpenCodeV2ApiClient.parseBody(body: String): JsonObject {
    return json.parseToJsonElement(body).jsonObject
}
