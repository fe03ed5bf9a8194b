/*
 * Serializable location with an optional directory, which is null when absent from the input.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2Location(val directory: String? = null)
