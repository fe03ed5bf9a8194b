package app.runtime

import kotlinx.serialization.json.JsonElement

/** A tool call of an Antigravity run: pending until its result arrives. */
data class AntigravityToolCall(
    val id: String,
    val name: String,
    val input: JsonElement,
    val status: String = "running",
    val output: String? = null,
)
