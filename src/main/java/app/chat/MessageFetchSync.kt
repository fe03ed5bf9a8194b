/*
 * Refetches messages for a query, converts each to a UI message, merges them with the messages
 * already in the view model's state via ChatUtils.mergeMessages, and writes the merged list back
 * into that state.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.runtime.ChatUtils
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.coroutines.flow.update

internal class MessageFetchSync(
    private val repository: AssistantRepository,
    private val query: String,
    private val viewModel: ChatViewModel,
    private val knownIds: Set<String>,
    private val pendingIds: MutableSet<String>,
) {
    suspend fun sync() {
        // A failed fetch or a null result returns early and leaves the state untouched; messages
        // that toUiMessage maps to null are dropped.
        val refreshed = runCatching { repository.fetchMessages(query) }
            .getOrNull()
            ?.mapNotNull { message: OpenCodeMessage -> viewModel.toUiMessage(message) }
            ?: return
        val current = viewModel.uiState.value.messages
        val merged = ChatUtils.mergeMessages(refreshed, current, knownIds, pendingIds, 4)
        // An empty merge result keeps the existing messages instead of clearing them.
        if (merged.isNotEmpty()) {
            viewModel.uiState.update {
                it.copy(messages = merged)
            }
        }
    }

}
