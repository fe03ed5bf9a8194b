/*
 * Serializable auth method with a type and label; prompts default to an empty list when omitted.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ProviderAuthMethod(
    val type: String,
    val label: String,
    val prompts: List<ProviderAuthPrompt> = emptyList(),
)
