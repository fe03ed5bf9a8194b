/*
 * Serializable timestamps; created defaults to zero, while the others stay null when absent.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class OpenCodeTime(
    val created: Long = 0,
    val updated: Long? = null,
    val completed: Long? = null,
    val archived: Long? = null,
)
