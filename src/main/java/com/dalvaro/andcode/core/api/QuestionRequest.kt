/*
 * Serializable request carrying a session's list of question prompts, with an optional directory.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuestionRequest(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val questions: List<QuestionPrompt>,
    val directory: String? = null,
)
