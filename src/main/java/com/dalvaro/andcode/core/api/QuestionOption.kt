package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** A selectable choice within a question. */
@Serializable
data class QuestionOption(val label: String, val description: String? = null)
