package app.chat

import app.agent.status.AssistantRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Fetches the session's messages and merges them into the UI state,
 * dropping the message cache. A failed fetch is ignored.
 */
internal suspend fun CoroutineScope.refreshMessages(
    viewModel: ChatViewModel,
    assistantCli: AssistantRepository,
    targetSessionId: String,
) {
    // Only the fetch is wrapped. An error thrown while merging still propagates.
    runCatching {
        assistantCli.getMessages(targetSessionId)
    }.onSuccess { loaded ->
        val cached = viewModel.messageCache.keys.toSet()
        viewModel.messageCache.clear()
        viewModel.uiState.update { state ->
            state.copy(
                messages = mergeMessages(
                    loaded.mapNotNull { viewModel.toChatMessage(it) },
                    state.messages,
                    cached,
                    viewModel.pendingMessages(),
                    4,
                ),
            )
        }
    }
}
