package com.dalvaro.andcode.core.api

import app.serial.m_2
import kotlinx.serialization.Serializable

/**
 * "name" is required; a missing "status" decodes as null, not an error.
 */
@Serializable
data class V2McpServer(
    val name: String,
    val status: m_2? = null,
)
