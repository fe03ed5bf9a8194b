/*
 * Serializable named entry that keeps its status as an untyped JSON object, null when omitted.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.Serializable

@Serializable
data class V2McpServer(
    val name: String,
    val status: JsonObject? = null,
)
