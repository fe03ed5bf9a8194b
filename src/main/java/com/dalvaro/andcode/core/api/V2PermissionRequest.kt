/*
 * Serializable permission request; the JSON key sessionID maps to sessionId, and absent resources
 * or save lists decode as empty.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class V2PermissionRequest(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val action: String,
    val resources: List<String> = emptyList(),
    val save: List<String> = emptyList(),
)
