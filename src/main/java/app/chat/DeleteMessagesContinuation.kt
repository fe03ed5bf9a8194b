/*
 * Runs the deletes one after another, each inside its own runCatching so a failure does not stop
 * the rest, and reloads the session once at the end.
 */
package app.chat

import app.agent.status.AssistantRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the given messages one by one, reporting each failure without
 * stopping, and reloads the session's messages if any deletion failed.
 */
internal suspend fun CoroutineScope.deleteMessages(
    messageIds: List<ChatMessage>,
    assistantCli: AssistantRepository,
    sessionId: String,
    viewModel: ChatViewModel,
) {
    runCatching {
        var anyFailure = false
        // Loops over a copy of the list, so changes to the caller's list during the suspending
        // calls do not affect this loop.
        messageIds.toList().forEach { message ->
            runCatching { assistantCli.deleteMessage(sessionId, message.id) }
                .onSuccess { success ->
                    if (!success) anyFailure = true
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    anyFailure = true
                    viewModel.reportError(error)
                }
        }

        // A false return sets the flag without reporting an error; either way there is one reload.
        if (anyFailure) {
            viewModel.loadMessages(assistantCli, sessionId)
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        viewModel.reportError(error)
    }
}
