package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/**
 * Status and priority are not checked against any fixed set; serialized keys match the property
 * names.
 */
@Serializable
data class OpenCodeTodo(
    val content: String,
    val status: String,
    val priority: String,
)
