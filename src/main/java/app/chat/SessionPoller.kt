/*
 * Polls a session's messages every three seconds while that session is active and the UI state is
 * sending, merging each fetch into the displayed messages. When the last turn is complete, it sets
 * the caller's turnCompleted flag and clears isSending, which also ends the loop.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.ui.components.mergeMessagesWithAttachmentCache
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

suspend fun pollSession(
    viewModel: SessionViewModel,
    sessionId: String,
    repository: AssistantRepository,
    messageCache: Map<String, OpenCodeMessage>,
    interruptedSessions: Set<String>,
    turnCompleted: Ref.BooleanRef,
) {
    fun isCurrentSession(): Boolean = viewModel.isActiveSession(sessionId)
    fun isStillRunning(): Boolean = isCurrentSession() &&
        viewModel.uiState.value.isSending
    while (isStillRunning()) {
        delay(3000)
        // State may change during the delay, so the condition is checked again before fetching.
        if (!isStillRunning()) break
        val optimisticMessageIds = viewModel.optimisticMessages.keys.toSet()
        // A failed load is ignored, and the next pass retries after another delay.
        runCatching { repository.loadMessages(sessionId) }
            .onSuccess { messages ->
                if (isCurrentSession()) {
                    val fetchedMessages = messages.mapNotNull { viewModel.toUiMessage(it) }
                    val merged = mergeMessagesWithAttachmentCache(
                        fetched = fetchedMessages,
                        current = viewModel.uiState.value.messages,
                        cache = messageCache,
                        optimisticMessageIds = optimisticMessageIds,
                        queuedMessageIds = viewModel.queuedLocalMessageIds(),
                    )
                    // An empty merge never replaces the messages, and an unchanged one skips the
                    // state update.
                    if (merged.isNotEmpty() && merged != viewModel.uiState.value.messages) {
                        viewModel.uiState.update { it.copy(messages = merged) }
                    }
                    if (viewModel.isLastTurnCompleted(messages, interruptedSessions)) {
                        turnCompleted.element = true
                        viewModel.uiState.update { it.copy(isSending = false, isAwaitingResponse = false) }
                    }
                }
            }
    }
}
