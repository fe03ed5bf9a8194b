/*
 * Serializable project record needing only id; absent canonical or name become null.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2Project(
    val id: String,
    val canonical: String? = null,
    val name: String? = null,
)
