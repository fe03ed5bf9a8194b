package com.dalvaro.andcode.core.api

import app.serial.m_2
import kotlinx.serialization.Serializable

/**
 * The id key is required, but settings decodes to null when it is absent.
 */
@Serializable
private data class V2Variant(val id: String, val settings: m_2? = null)
