/*
 * Aborts one chat session. It first calls the owner's abort callback, then asks the repository to
 * abort, and writes the outcome into the owner's UI state.
 */
package app.chat

import kotlinx.coroutines.flow.update
import app.agent.status.AssistantRepository
import app.util.userMessage as withMessage

class AbortSessionJob (
        private val owner: ChatViewModel,
        private val sessionId: String,
        private val api: AssistantRepository,
) {
    suspend fun run () {
        // The callback runs before the remote call, so it fires even when the abort later fails.
        owner.onSessionAborted.invoke(sessionId)
        runCatching { api.abortSession(sessionId) }
                .onSuccess {
                    owner.uiState.update { state -> state.copy(isRunning = false, awaitingResponse = false) }
                }
                .onFailure { error ->
                    owner.uiState.update { state ->
                        state.copy(errorMessage = withMessage(error, "OpenCode operation failed"))
                    }
                }
    }
}
