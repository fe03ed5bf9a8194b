/*
 * Serializable labeled option carrying a value; hint defaults to null when omitted.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ProviderAuthOption(
    val label: String,
    val value: String,
    val hint: String? = null,
)
