/*
 * Describes one skill decoded from JSON, where only id is required.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2Skill(
    val id: String,
    val description: String? = null,
)
