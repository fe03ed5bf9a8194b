/*
 * Serializable choice in a form field's options list; only value is required.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2FormOption(
    val value: String,
    val label: String? = null,
    val description: String? = null,
)
