package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

private const val V2_ABORTED_ERROR_TYPE = "aborted"
private const val ABORT_ERROR_NAME = "MessageAbortedError"

/**
 * Maps the v2 "aborted" type onto the abort error name; other types pass through, and a missing
 * error or type gives null.
 */
private fun mappedErrorName(error: JsonObject?): String? {
    val type = error?.string("type") ?: return null
    return if (type == V2_ABORTED_ERROR_TYPE) ABORT_ERROR_NAME else type
}

/**
 * Joins the text of "text" parts only; non-array input gives null.
 */
private fun JsonElement?.joinedText(): String? =
    (this as? JsonArray)?.mapNotNull { part ->
        val partObject = part as? JsonObject ?: return@mapNotNull null
        if (partObject.string("type") == "text") partObject.string("text") else null
    }?.joinToString(separator = "")

/**
 * A missing or non-integer ordinal counts as 0.
 */
private fun JsonObject.ordinal(): Int = (this["ordinal"] as? JsonPrimitive)?.intOrNull ?: 0

private fun JsonObject.objectOrNull(key: String): JsonObject? = this[key] as? JsonObject

/**
 * Throws IllegalArgumentException when the field is absent or not a JSON string.
 */
private fun JsonObject.required(key: String): String =
    requireNotNull(string(key)) { "V2 event is missing string field '$key'" }

private fun JsonObject.stringList(key: String): List<String> =
    (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.takeIf { it.isString }?.content }
        ?: emptyList()

/**
 * Numbers and booleans count as absent rather than being turned into text.
 */
private fun JsonObject.string(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
