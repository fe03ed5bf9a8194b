/*
 * Sends a prompt to the selected session, creating a session first when none is selected. It then
 * waits up to two minutes for an assistant reply and reloads the messages. The prompt is sent in a
 * separate viewModelScope coroutine, while this one fetches the title and waits. Loaded messages
 * are merged into the UI only if the session is still current and a reply was seen. Any failure
 * releases the session, clears the sending flags when appropriate and shows the error.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import app.agent.status.AssistantRepository
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun SessionViewModel.sessionSendJob(
    repository: AssistantRepository,
    opencodeTimeoutMillis: Long,
    autoTitleEnabled: Boolean,
    title: String?,
    sessionId: String?,
    queuedIds: Set<String>,
    scope: CoroutineScope
) {
    // This reads the live state, because the selected session can change while this function is
    // suspended.
    fun isCurrentSession(id: String): Boolean = _uiState.value.sessionId == id

    // This is kept outside runCatching so onFailure knows which session to release. It stays null
    // if the failure happens before an id is chosen.
    var targetId: String? = null
    runCatching {
        val currentId = _uiState.value.sessionId
        // A new session is created only when none is selected yet.
        val createdSession: OpenCodeSession? = if (currentId != null) {
            null
        } else {
            repository.createSession(
                parentId = null,
                title = _uiState.value.selectedWorkspacePath
            )
        }
        // This cannot throw, because createdSession is non-null exactly when currentId is null.
        val sessionIdToUse = currentId ?: requireNotNull(createdSession).id
        targetId = sessionIdToUse

        if (createdSession != null) {
            finishPendingRun(createdSession.id, opencodeTimeoutMillis)
            _uiState.update { it.copy(sessionId = createdSession.id, sessionTitle = createdSession.title) }
            onSessionCreated()
        }

        if (autoTitleEnabled) {
            abortSessionIfRunning(repository, sessionIdToUse)
        }
        // Exceptions from sendPrompt go to viewModelScope, not to the onFailure below, and the
        // reply wait starts without waiting for the send to finish.
        viewModelScope.launch {
            sendPrompt(repository, sessionIdToUse, title, sessionId)
        }
        val sessionTitle = runCatching { repository.session(sessionIdToUse).title }.getOrNull()
        if (sessionTitle.isNullOrBlank() == false) {
            _uiState.update { it.copy(sessionTitle = sessionTitle) }
        }
        messageDismisser?.dismiss(sessionIdToUse)

        var replySeen = false
        // withTimeoutOrNull returns null only on timeout, so a non-null waited means the wait
        // ended on its own.
        val waited = withTimeoutOrNull(120_000L) {
            replySeen = awaitAssistantReply(repository, sessionIdToUse, queuedIds)
        }
        releaseSession(sessionIdToUse)
        // Reload only while this session is still open and the wait saw a reply or timed out.
        if (!isCurrentSession(sessionIdToUse)) return@runCatching
        // If the wait ended without a reply, stop here. After a timeout, go on and check the
        // loaded messages instead.
        if (!replySeen && waited != null) return@runCatching

        val messages = repository.loadMessages(sessionIdToUse)
        if (!isCurrentSession(sessionIdToUse)) return@runCatching
        val hasAssistant = messages.any { message ->
            message.info.role == "assistant" && message.info.id !in queuedIds
        }
        // This skips the update when neither the wait nor the loaded messages show an assistant
        // reply outside queuedIds.
        if (!replySeen && !hasAssistant) return@runCatching

        // Cached ids are read before clearing, so mergeSessionView can still tell which current
        // messages were local.
        val localMessageIds = messageCache.keys.toSet()
        messageCache.clear()
        _uiState.update { state ->
            val mapped: List<ChatMessage> = messages.mapNotNull { toUiMessage(it) }
            state.copy(
                messages = mergeSessionView(
                    loaded = mapped,
                    currentMessages = state.messages,
                    localMessageIds = localMessageIds,
                    queuedMessageIds = collectQueuedTexts()
                ),
                isSending = false,
                isWaitingForReply = false
            )
        }
        loadSessionStatus(sessionIdToUse)
        releaseHeldPrompts()
    }.onFailure { throwable ->
        targetId?.let { releaseSession(it) }
        // Flags are cleared when no target was chosen yet, or when the target is still the
        // selected session.
        if (targetId == null || _uiState.value.sessionId == targetId) {
            _uiState.update { it.copy(isSending = false, isWaitingForReply = false) }
        }
        showError(throwable)
    }
}
