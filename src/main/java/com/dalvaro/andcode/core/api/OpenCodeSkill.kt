package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** A skill registered with the backend. Only the name is required. */
@Serializable
data class OpenCodeSkill(
    val name: String,
    val description: String? = null,
    val location: String? = null,
)
