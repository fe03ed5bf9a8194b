/*
 * Serializable agent record where only id is required and other fields default to null.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2Agent(
    val id: String,
    val description: String? = null,
    val mode: String? = null,
    val hidden: Boolean? = null,
)
