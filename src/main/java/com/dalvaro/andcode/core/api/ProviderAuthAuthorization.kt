/*
 * Serializable holder for an authorization's url, method string and instructions text.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ProviderAuthAuthorization(
    val url: String,
    val method: String,
    val instructions: String,
)
