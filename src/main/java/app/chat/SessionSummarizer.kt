/*
 * Sends one prompt to the chat's session and refreshes the visible messages once the reply
 * settles. If no session is selected, it creates one and publishes it to the view model's state.
 * For an existing session it first compacts the history when context use reaches the limit. After
 * sending, it watches the session's event stream until the session goes idle or two minutes pass.
 * Messages are refetched only on timeout or when the idle wait asks for a refresh, and only while
 * the session is still current.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.messages.mergeAttachments
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

class SessionSummarizer(
  private val model: ChatViewModel,
  private val api: AssistantRepository,
  private val timeoutMs: Long,
  private val needsUpdate: Boolean,
  private val prompt: String,
  private val messageList: ArrayList<ChatMessage>,
  private val messageCache: Map<String, ChatMessage>,
  private val knownIds: Set<String>,
) {
  /**
   * All steps run inside runCatching. Any thrown error stops watching the session and clears the
   * sending flags, then goes to reportError.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    // This stays null if the failure happens before a session id is known. The failure handler
    // then skips stopWatching and always clears the flags.
    var activeSessionId: String? = null
    runCatching {
      val current = model.uiState.value
      val requestSessionId = current.sessionId
      val session: OpenCodeSession? =
        if (requestSessionId == null) api.createSession(null, model.uiState.value.selectedWorkspacePath) else null
      val sessionId = requestSessionId ?: requireNotNull(session).id
      activeSessionId = sessionId
      if (session != null) {
        model.finishPendingRun(session.id, timeoutMs)
        model.uiState.update { it.copy(sessionId = session.id, sessionTitle = session.title) }
        model.onSessionCreated()
      }

      // Compaction is skipped for a session created in this same call.
      if (requestSessionId != null) {
        // The selected model's context window; an unknown one is 0. The zero guard keeps the ratio
        // from becoming infinite and always compacting. Example: 90,000 / 100,000 = 0.9 compacts.
        val contextLimit = runCatching { api.providers() }.getOrNull()?.all
          ?.firstOrNull { it.id == model.uiState.value.selectedProviderId }
          ?.models?.get(model.uiState.value.selectedModelId)?.limit?.context ?: 0L
        // Compact the session once the context is nearly full.
        if (contextLimit > 0L &&
          model.uiState.value.contextTokensUsed.toDouble() / contextLimit >= 0.9) {
          // Summarize failures are swallowed, so the prompt is still sent. Details are reloaded
          // whether or not summarizing succeeded.
          runCatching {
            api.summarizeSession(
              sessionId,
              requireNotNull(model.uiState.value.selectedProviderId),
              requireNotNull(model.uiState.value.selectedModelId),
            )
          }
          model.loadSessionDetails(sessionId)
        }
      }

      if (needsUpdate) model.loadSessionStatus(api, sessionId)
      api.prompt(
        sessionId,
        PromptRequest(
          text = prompt,
          providerId = model.uiState.value.selectedProviderId,
          modelId = model.uiState.value.selectedModelId,
          agentId = model.uiState.value.selectedAgentId,
          variant = model.uiState.value.selectedVariant,
          parts = messageList,
          reasoningVariant = model.reasoningVariant?.let { variant ->
            when (model.reasoningEnabled) {
              // With no reasoning variant the result is null. When reasoning is disabled,
              // "default" is sent instead of the variant.
              null -> null
              true -> variant
              false -> "default"
            }
          },
        ),
      )

      // A failed or blank title lookup keeps the title already shown.
      runCatching { api.session(sessionId).title }.onSuccess { title ->
        if (title.isNotBlank()) {
          model.uiState.update { it.copy(sessionTitle = title) }
        }
      }
      model.uiState.update { it.copy(pendingPermissions = emptyList(), pendingQuestions = emptyList()) }
      model.eventStream?.watch(sessionId)

      // Wait up to two minutes for the reply; null means the wait timed out.
      var needsRefresh = false
      val waitResult = withTimeoutOrNull(120_000L) {
        model.awaitSessionIdle(api, sessionId, messageCache, knownIds) { needsRefresh = true }
      }
      model.stopWatching(sessionId)
      // If the user switched sessions during the wait, nothing here may overwrite the other
      // session's state.
      if (!model.uiState.value.isCurrentSession(sessionId)) return@runCatching
      // A wait that finished in time without asking for a refresh needs no refetch.
      if (!needsRefresh && waitResult != null) return@runCatching

      api.messages(sessionId).let { sessionMessages ->
        if (!model.uiState.value.isCurrentSession(sessionId)) return@let
        val hasNewReply = sessionMessages.any { it.info.role == "assistant" && it.info.id !in knownIds }
        // Example: the wait timed out and no assistant message id is outside knownIds. Nothing has
        // changed, so nothing is replaced.
        if (!needsRefresh && !hasNewReply) return@let
        // The previous ids are captured before the cache is cleared so mergeAttachments can still
        // compare against them.
        val previousIds = model.uiMessageCache.keys.toSet()
        model.uiMessageCache.clear()
        val merged = sessionMessages
          .mapNotNull { message ->
            val draft = model.toUiMessage(message)
            draft
          }
          .mergeAttachments(model.uiState.value.messages, messageCache, previousIds, model.collectQueuedTexts())
        model.uiState.update { it.copy(messages = merged, isSending = false, isStreaming = false) }
        model.loadSessionDetails(sessionId)
        model.releaseHeldPrompts()
      }
    }.onFailure { error ->
      activeSessionId?.let { model.stopWatching(it) }
      // The flags are cleared only when they belong to the failed session.
      if (activeSessionId == null || model.uiState.value.sessionId == activeSessionId) {
        model.uiState.update { it.copy(isSending = false, isStreaming = false) }
      }
      model.reportError(error)
    }
  }
}

private fun ChatUiState.isCurrentSession(sessionId: String): Boolean = this.sessionId == sessionId
