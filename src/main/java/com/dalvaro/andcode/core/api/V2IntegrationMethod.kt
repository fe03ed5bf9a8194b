/*
 * Serializable integration method: type is required, while id, label and form default to null.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class V2IntegrationMethod(
    val type: String,
    val id: String? = null,
    val label: String? = null,
    val form: List<JsonElement>? = null,
)
