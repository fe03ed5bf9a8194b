package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only patterns and metadata have defaults, so id, sessionId and permission must be present to
 * decode.
 */
@Serializable
data class PermissionRequest(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val permission: String,
    val patterns: List<String> = emptyList(),
    // Free-form JSON metadata the server attaches to a permission request;
    // kept as raw JSON elements so nested objects and arrays survive.
    val metadata: Map<String, JsonElement> = emptyMap(),
)
