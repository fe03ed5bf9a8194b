/*
 * Holds one agent entry; only name is required, and hidden stays null unless present.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class OpenCodeAgent(
    val name: String,
    val description: String? = null,
    val mode: String? = null,
    val native: Boolean = false,
    val hidden: Boolean? = null,
)
