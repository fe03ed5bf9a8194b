package com.dalvaro.andcode.core.api

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * One input a provider sign-in method asks for: "text" or "select" (with [options]). The server
 * sends the label as `message`. [when] shows the prompt only for a matching earlier input.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ProviderAuthPrompt(
    val type: String,
    val key: String,
    @JsonNames("message") val label: String = key,
    val placeholder: String? = null,
    val options: List<ProviderAuthOption> = emptyList(),
    val `when`: ProviderAuthWhen? = null,
) {
    val message: String get() = label

    /** Visible without a condition, or when the input named by it matches ("eq") or not ("neq"). */
    fun isVisible(inputs: Map<String, String>): Boolean {
        val condition = `when` ?: return true
        val matches = inputs[condition.key] == condition.value
        return if (condition.op == "neq") !matches else matches
    }
}

@Serializable
data class ProviderAuthWhen(
    val key: String,
    val op: String,
    val value: String,
)
