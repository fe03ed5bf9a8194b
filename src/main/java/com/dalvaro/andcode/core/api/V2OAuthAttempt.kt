/*
 * Holds one OAuth attempt decoded with kotlinx.serialization, with a required attemptID and url.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/**
 * Missing mode decodes as "auto", and missing instructions as an empty string.
 */
@Serializable
data class V2OAuthAttempt(
    val attemptID: String,
    val url: String,
    val instructions: String = "",
    val mode: String = "auto",
)
