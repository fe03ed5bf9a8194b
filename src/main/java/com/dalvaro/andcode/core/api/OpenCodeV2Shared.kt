package com.dalvaro.andcode.core.api

/**
 * Builds the UI-facing [QuestionRequest] for a v2 form: each field becomes a
 * prompt whose text falls back from description to title to key, and which
 * allows a custom answer when the field says so or has no options.
 */
fun V2Form.toQuestionRequest(directory: String?): QuestionRequest = QuestionRequest(
    id = id,
    sessionId = sessionId,
    directory = directory,
    questions = fields.map { field ->
        QuestionPrompt(
            question = field.description ?: field.title ?: field.key,
            header = field.title,
            options = field.options.map { option ->
                QuestionOption(label = option.label ?: option.value, description = option.description)
            },
            placeholder = field.placeholder,
            multiple = field.type == "multiselect",
            custom = field.custom ?: field.options.isEmpty(),
        )
    },
)
