/*
 * Serializable per-file diff summary, and because every field has a default, decoding accepts
 * missing keys.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2FileChange(
    val file: String? = null,
    val patch: String? = null,
    val additions: Double = 0.0,
    val deletions: Double = 0.0,
    val status: String? = null,
)
