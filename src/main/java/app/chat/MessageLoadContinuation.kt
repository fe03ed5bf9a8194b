package app.chat

import app.agent.status.AssistantRepository
import app.util.toUserMessage
import app.runtime.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class MessageLoadContinuation(
    private val viewModel: SessionViewModel,
    private val fetchMessages: AssistantRepository,
    private val sessionId: String,
) {
    suspend operator fun CoroutineScope.invoke() {
        runCatching {
            fetchMessages.fetch(sessionId)
        }.onSuccess { fetched ->
        val latestMetadata = fetched.asReversed().firstNotNullOfOrNull { it.info.model }
        viewModel.uiState.update { current ->
            current.copy(
                messages = fetched.mapNotNull(viewModel::toUiMessage).let { mapped: List<UiMessage> ->
                    ChatUtils.preventingList(
                        localCacheMessages = current.messages,
                        remoteMessages = mapped,
                    )
                },
                isLoadingMessages = false,
                selectedProviderId = latestMetadata?.providerId ?: current.selectedProviderId,
                selectedModelId = latestMetadata?.modelId ?: current.selectedModelId,
            )
        }
        // Session status is requested only after messages loaded successfully.
        viewModel.loadSessionStatus(sessionId = sessionId)
    }.onFailure { error ->
        viewModel.uiState.update { current ->
            current.copy(
                isLoadingMessages = false,
                errorMessage = error.toUserMessage("OpenCode operation failed"),
            )
        }
    }
    }
}
