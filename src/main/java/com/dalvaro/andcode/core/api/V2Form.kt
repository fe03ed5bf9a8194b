/*
 * Serializable session form in which id and sessionID are required, and a missing title or fields
 * falls back to its default.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class V2Form(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val title: String? = null,
    val fields: List<V2FormField> = emptyList(),
)
