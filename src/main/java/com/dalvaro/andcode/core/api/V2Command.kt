/*
 * A serializable name with an optional description that decodes to null when absent.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2Command(
    val name: String,
    val description: String? = null,
)
