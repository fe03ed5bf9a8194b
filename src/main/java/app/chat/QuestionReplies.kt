package app.chat

import androidx.lifecycle.viewModelScope
import app.agent.status.AssistantRepository

/** Sends the answers of the pending question [requestId] (see [questionReplyJob]). */
suspend fun syncAnswer(
    repository: AssistantRepository,
    requestId: String,
    answers: List<List<String>>,
    viewModel: SessionViewModel,
    entry: PendingQuestionUi,
) = viewModel.questionReplyJob(repository, requestId, answers, entry, viewModel.viewModelScope)

/**
 * Tells the server the user dismissed the question [requestId]; the card has already left the
 * chat. A rejected or failed cancel only shows as an error.
 */
suspend fun cancelQuestion(
    repository: AssistantRepository,
    requestId: String,
    viewModel: SessionViewModel,
    entry: PendingQuestionUi,
) {
    viewModel.autoRejectedQuestionIds.add(requestId)
    runCatching { repository.rejectQuestion(requestId, viewModel.resolveDirectory(entry)) }
        .onSuccess { viewModel.onQuestionResolved(requestId) }
        .onFailure { error -> viewModel.reportError(error) }
}
