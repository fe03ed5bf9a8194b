/*
 * Submits answers to a pending question through the repository, then updates that question's entry
 * in the UI state. The entry is the one whose request id equals sessionId, which is also sent as
 * requestId. A true result removes it and calls onQuestionResolved. A false result or a thrown
 * error keeps it, clears isSubmitting and attaches an error message.
 */
package app.chat

import app.agent.status.AssistantRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import app.util.userMessage

internal suspend fun SessionViewModel.questionReplyJob(
    repository: AssistantRepository,
    sessionId: String,
    otherwise: List<List<String>>,
    question: PendingQuestionUi,
    scope: CoroutineScope
) {
    // runCatching also catches exceptions from resolveDirectory, so a failure before the request
    // is sent still reaches the onFailure branch below.
    val scope2 = runCatching {
        val error = resolveDirectory(question)
        repository.answerQuestion(
            requestId = sessionId,
            answers = otherwise,
            directory = error
        )
    }.onSuccess { success ->
        if (success) {
            onQuestionResolved(sessionId)
        }
        uiState.update { sessionState ->
            val mapped = ArrayList<PendingQuestionUi>()
            for (sessionUi in sessionState.pendingQuestions) {
                // On success the matching entry is dropped. On a false result it stays in place,
                // so the user can retry.
                if (success) {
                    if (sessionUi.request.id == sessionId) continue
                    mapped.add(sessionUi)
                    continue
                }
                mapped.add(if (sessionUi.request.id == sessionId) {
                    sessionUi.copy(error = "OpenCode question failed", isSubmitting = false)
                } else {
                    sessionUi
                })
            }
            sessionState.copy(pendingQuestions = mapped)
        }
    }
    scope2.onFailure { throwable2 ->
        uiState.update { sessionState ->
            val mapped = ArrayList<PendingQuestionUi>()
            for (sessionUi in sessionState.pendingQuestions) {
                mapped.add(if (sessionUi.request.id == sessionId) {
                    // userMessage builds the text from the thrown error, with the given string as
                    // its fallback.
                    sessionUi.copy(error = userMessage(throwable2, "OpenCode operation failed"), isSubmitting = false)
                } else {
                    sessionUi
                })
            }
            sessionState.copy(pendingQuestions = mapped)
        }
    }
}
