package app.chat

import app.agent.status.AssistantRepository
import app.runtime.CompositeOutput.Companion as ChatUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Coroutine that re-fetches the session's messages every 3000 ms while the session is
 * still current and the UI is in a running state, merging them into the UI state.
 *
 * - Skipped when the session has changed (`isCurrentSession` check).
 * - If the last turn has completed, `changedFlag` is set to `true` and
 *   `isRunning` / `awaitingResponse` are cleared.
 */
internal class MessageSyncCoroutine(
    private val repository: SessionViewModel,
    private val sessionId: String,
    private val fetcher: AssistantRepository,
    private val knownIds: Set<String>,
    private val changedFlag: Ref.BooleanRef,
) {

    /**
     * Returns true when this sync coroutine should keep running: the coroutine must be on
     * the current session and the UI must still be in a running state.
     */
    private fun isSyncing(): Boolean =
        repository.uiState.value.sessionId == sessionId && repository.uiState.value.isRunning

    internal suspend fun run() {
        if (!isSyncing()) return

        while (true) {
            // The delay comes before the first fetch, so the first sync happens 3000 ms after
            // start.
            delay(3000)
            if (!isSyncing()) break

            // The cache keys are snapshotted before the request, so the merge sees what was cached
            // before this fetch began.
            val seenKeys: Set<String> = repository.messageCache.keys.toSet()
            // A failed fetch is dropped, and the loop tries again after the next delay.
            runCatching { fetcher.messages(sessionId) }
                .onSuccess { payload ->
                    // session-change guard
                    if (repository.uiState.value.sessionId == sessionId) {
                        val syncedMessages = payload.mapNotNull { repository.toUiMessage(it) }
                        val state = repository.uiState
                        val withSynced = ChatUtils.mergeMessages(
                            incoming = syncedMessages,
                            existing = state.value.messages,
                            retainIds = seenKeys,
                            retainUserTexts = repository.collectQueuedTexts(),
                        )
                        // An empty or unchanged merge result leaves the state alone, so an empty
                        // fetch never clears the shown messages.
                        if (withSynced.isNotEmpty() && withSynced != state.value.messages) {
                            state.update { it.copy(messages = withSynced) }
                        }
                        // Completion is judged on the raw payload, not on the mapped messages.
                        if (SessionViewModel.isLastTurnCompleted(repository, payload, knownIds)) {
                            changedFlag.element = true
                            state.update {
                                it.copy(isRunning = false, awaitingResponse = false)
                            }
                        }
                    }
                }

            // Checking again here ends the loop without waiting another 3000 ms.
            if (!isSyncing()) break
        }
    }
}
