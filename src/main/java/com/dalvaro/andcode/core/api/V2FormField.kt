package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** Form field (key + type + title + options[]). */
@Serializable
data class V2FormField(
    val key: String,
    val type: String,
    val title: String? = null,
    val description: String? = null,
    val options: List<V2FormOption> = emptyList(),
    val custom: Boolean? = null,
    val placeholder: String? = null,
    val required: Boolean? = null,
)
