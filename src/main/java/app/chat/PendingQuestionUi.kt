package app.chat

import com.dalvaro.andcode.core.api.QuestionRequest
import app.runtime.CompositeOutput.Companion.normalizeQuestionAnswers as resolveAnswers

/**
 * UI-side snapshot of a pending question card. Pairs the
 * [QuestionRequest] with the user's in-progress selection and a
 * submitting flag.
 */
data class PendingQuestionUi(
    @JvmField val request: QuestionRequest,
    val selectedAnswers: List<List<String>>,
    val isSubmitting: Boolean,
    val error: String?,
) {
    /** True when every question resolves to a non-empty answer. */
    val isAllAnswered: Boolean
        get() = request.questions.indices.all { i ->
            val q = request.questions[i]
            // selectedAnswers may be shorter than questions. A missing entry counts as no
            // selection instead of throwing. With no questions at all, this is true.
            val a = selectedAnswers.getOrNull(i).orEmpty()
            resolveAnswers(q, a, q.multiple).isNotEmpty()
        }
}
