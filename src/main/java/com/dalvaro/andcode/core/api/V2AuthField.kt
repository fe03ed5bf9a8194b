/*
 * Holds one serializable field definition in which only key and type are required and every other
 * property may be missing from the input.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/**
 * The backticked `when` property is read and written under the JSON key "when".
 */
@Serializable
data class V2AuthField(
    val key: String,
    val type: String,
    val title: String? = null,
    val description: String? = null,
    val placeholder: String? = null,
    val hidden: Boolean? = null,
    val required: Boolean? = null,
    val options: List<V2FormOption> = emptyList(),
    val `when`: List<V2AuthWhen> = emptyList(),
)
