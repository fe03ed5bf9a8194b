package app.chat

import app.agent.status.AssistantRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class ContextUsageContinuation(
    private val viewModel: SessionViewModel,
    private val fetchMessages: AssistantRepository,
    private val sessionId: String,
) {
    suspend operator fun CoroutineScope.invoke() {
        val usedTokens = runCatching {
        // Walk from the newest message and take the first non-user row that reports usage; otherwise use the session totals.
        fetchMessages.messages(sessionId).asReversed().firstNotNullOfOrNull { message ->
            message.info.tokens?.contextUsed?.takeUnless {
                // User messages are skipped even when they report token usage.
                message.info.role.equals("user", ignoreCase = true)
            }
        }
            ?: fetchMessages.session(sessionId).tokens
            ?.contextUsed
            ?: 0L
    }.getOrNull() ?: return
    // A late answer for a session no longer shown (New session, another session opened) leaves the shown one's count alone.
    viewModel.uiState.update { current ->
        if (current.sessionId == sessionId) current.copy(contextTokensUsed = usedTokens) else current
    }
    }
}
