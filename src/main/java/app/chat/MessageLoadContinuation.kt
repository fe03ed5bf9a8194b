/*
 * Fetches a session's messages, merges the mapped ones into the shown list while keeping texts
 * still queued for sending, and clears the loading flag. The newest message carrying model info
 * picks the provider and model; the session status loads only after success, and a failure clears
 * loading and shows an error.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.util.toUserMessage
import app.runtime.CompositeOutput.Companion as ChatUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class MessageLoadContinuation(
    private val viewModel: SessionViewModel,
    private val connection: AssistantRepository,
    private val sessionId: String,
) {
    suspend operator fun CoroutineScope.invoke() {
        // runCatching also traps CancellationException, so onFailure rethrows it to keep coroutine
        // cancellation working.
        runCatching {
            connection.messages(sessionId)
        }.onSuccess { fetched ->
        val latestMetadata = fetched.asReversed().firstNotNullOfOrNull { it.info.model }
        viewModel.uiState.update { current ->
            current.copy(
                messages = fetched.mapNotNull(viewModel::toUiMessage).let { mapped: List<ChatMessage> ->
                    ChatUtils.mergeMessages(
                        existing = current.messages,
                        incoming = mapped, retainUserTexts = viewModel.collectQueuedTexts(),
                    )
                },
                isLoadingSession = false,
                selectedProviderId = latestMetadata?.providerId ?: current.selectedProviderId,
                selectedModelId = latestMetadata?.modelId ?: current.selectedModelId,
            )
        }
        viewModel.loadSessionStatus(sessionId = sessionId)
    }.onFailure { error ->
        if (error is CancellationException) throw error
        viewModel.uiState.update { current ->
            current.copy(
                isLoadingSession = false,
                errorMessage = error.toUserMessage("OpenCode operation failed"),
            )
        }
    }
    }
}
