/*
 * Serializable project reference whose id and canonical strings each default to null when missing
 * from input.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2LocationProject(
    val id: String? = null,
    val canonical: String? = null,
)
