/*
 * Serializable integration model: only id is required, and missing fields default to null or empty
 * lists.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class V2Integration(
    val id: String,
    val name: String? = null,
    val methods: List<V2IntegrationMethod> = emptyList(),
    val connections: List<JsonElement> = emptyList(),
)
