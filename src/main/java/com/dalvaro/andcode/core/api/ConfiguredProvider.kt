/*
 * A serializable provider entry whose name defaults to its id and whose default_model key maps to
 * defaultModel.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfiguredProvider(
    val id: String,
    val name: String = id,
    @SerialName("default_model") val defaultModel: String? = null,
    val connected: Boolean = false,
)
