/*
 * Serializable location record holding a required directory string and an optional project that
 * defaults to null when absent.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2LocationInfo(
    val directory: String,
    val project: V2LocationProject? = null,
)
