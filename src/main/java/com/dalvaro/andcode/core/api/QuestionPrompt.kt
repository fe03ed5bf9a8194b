package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** One question prompt: its text, optional header, and answer options. */
@Serializable
data class QuestionPrompt(
    val question: String,
    val header: String? = null,
    val options: List<QuestionOption> = emptyList(),
    val placeholder: String? = null,
    val multiple: Boolean = false,
    val custom: Boolean = true,
)
