/*
 * Receives values from a flow and sends each one to one of two receivers, chosen by kind. Kind 0
 * treats each value as an OpenCodeEvent and applies it to a SessionViewModel; any other kind
 * passes string values to DiscoveryRepository.receive. For session events, handleEvent reads the
 * view model's UI state flow, connection, role map and part cache, then acts by event type.
 * Streaming deltas and part updates build a part map for each message and push the full list
 * through upsertAssistantMessage. Permission and question requests are merged into UI lists, while
 * status, idle and error events mark the session as running or finished.
 */
package app.chat

import app.diagnostics.isTrackedEvent
import app.agent.status.PermissionMode
import app.runtime.CompositeOutput.Companion as ChatUtils
import app.ui.DiscoveryRepository
import androidx.lifecycle.viewModelScope
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.sessionIdOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The owner must match the kind (SessionViewModel for 0, DiscoveryRepository otherwise), or the
 * first emit throws ClassCastException.
 */
class SessionEventCollector(
    private val kind: Int,
    private val owner: Any,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> handleEvent(owner as SessionViewModel, value as OpenCodeEvent)
            else -> (owner as DiscoveryRepository).receive(value as String)
        }
    }

    /**
     * activeSession is read once, so every check below compares against the session that was
     * current when the event arrived.
     */
    private fun handleEvent(vm: SessionViewModel, event: OpenCodeEvent) {
        val ui = vm.uiState
        val activeSession = ui.value.sessionId
        // Activity is recorded only for tracked events that belong to the active session.
        if (activeSession != null && event.sessionIdOrNull() == activeSession && event.isTrackedEvent()) {
            vm.markActivity()
        }
        val conn = vm.connection
        val roles = vm.messageRoles
        val cache = vm.messageCache
        when (event) {
            is OpenCodeEvent.ServerConnected -> {
                // This runs on every reconnect whatever the session. The error is cleared, the
                // current session's messages and details are reloaded, and dequeueNext is called
                // even when no session is open.
                ui.update { it.copy(isConnected = true, errorMessage = null) }
                val currentSession = ui.value.sessionId
                if (currentSession != null && conn != null) {
                    vm.viewModelScope.launch {
                        vm.loadMessages(conn, currentSession)
                    }
                    vm.loadSessionDetails(currentSession)
                }
                vm.dequeueNext()
            }
            is OpenCodeEvent.MessageUpdated -> {
                // Roles are stored only for the active session, but parent links are stored for
                // messages from any session.
                if (event.info.sessionId == activeSession) roles[event.info.id] = event.info.role
                event.info.parentId?.let { vm.messageParents[event.info.id] = it }
            }
            is OpenCodeEvent.MessagePartUpdated -> {
                val p = event.part
                if (p.sessionId == activeSession) {
                    // Parts of user messages are skipped. A message whose role has not arrived yet
                    // is not "user", so its parts are kept.
                    val msgId = p.messageId ?: p.id
                    if (msgId != null && roles[msgId] != "user") {
                        // If the part has no id, the message id is used, so such a message keeps a
                        // single part under its own id.
                        val partId = p.id ?: msgId
                        // toMessagePart can return null, and then the event changes nothing.
                        var part = with(ChatUtils) { p.toMessagePart(msgId) }
                        if (part != null) {
                            val parts = cache.getOrPut(msgId) { mutableMapOf() }
                            val existing = parts[partId]

                            // Blank updates do not wipe streamed text. Say the cache holds
                            // TextPart "Hello": a blank TextPart keeps "Hello", and a blank
                            // ReasoningPart becomes a ReasoningPart with text "Hello".
                            if (existing is TextPart) {
                                if (part is TextPart && part.text.isBlank() && existing.text.isNotBlank()) {
                                    // Keep streamed text when the part event arrives without text.
                                    part = existing
                                } else if (part is ReasoningPart && part.text.isBlank() && existing.text.isNotBlank()) {
                                    // Blank reasoning part takes over the streamed text.
                                    part = part.copy(text = existing.text)
                                }
                            } else if (existing is ReasoningPart &&
                                (part is ReasoningPart && part.text.isBlank() || part is TextPart && part.text.isBlank()) &&
                                existing.text.isNotBlank()
                            ) {
                                // Keep streamed reasoning when the incoming part is blank.
                                part = existing
                            }
                            // mutableMapOf keeps insertion order, so a replaced part keeps its
                            // position and the whole ordered list is sent again each time.
                            parts[partId] = part
                            vm.upsertAssistantMessage(msgId, parts.values.toList())
                        }
                    }
                }
            }
            is OpenCodeEvent.MessagePartDelta -> {
                // Each text or reasoning delta counts as one stream token; deltas for other fields
                // are ignored.
                if (event.sessionId == activeSession && (event.field == "text" || event.field == "reasoning")) {
                    vm.qualityMonitor.recordStreamToken()
                    val parts = cache.getOrPut(event.messageId) { mutableMapOf() }
                    // The delta is appended to the part type already cached, whatever the field
                    // says, so "Hel" plus "lo" gives "Hello". With no cached part, a new one is
                    // made from the field. Any other cached type ends handling without an update.
                    val updated = when (val existing = parts[event.partId]) {
                        is TextPart -> TextPart(existing.id, existing.text + event.delta)
                        is ReasoningPart -> existing.copy(text = existing.text + event.delta)
                        null -> if (event.field == "reasoning") ReasoningPart(event.partId, event.delta) else TextPart(event.partId, event.delta)
                        else -> return
                    }
                    parts[event.partId] = updated
                    vm.upsertAssistantMessage(event.messageId, parts.values.toList())
                }
            }
            is OpenCodeEvent.PermissionAsked -> {
                // Auto-accept replies ONCE to requests from any session. If there is no
                // connection, the request is neither answered nor shown.
                if (ui.value.autoAcceptPermissions) {
                    val request = event.request
                    if (conn != null) {
                        vm.viewModelScope.launch {
                            try {
                                conn.replyPermission(request.sessionId, request.id, PermissionMode.ONCE, false)
                            } catch (_: Exception) {
                                // If auto-accept fails, fall back to showing the card
                                if (request.sessionId == ui.value.sessionId) {
                                    // The fallback card is shown only if the request's session is
                                    // still current when the reply fails.
                                    ui.update { s -> s.copy(permissions = s.permissions.filter { p -> p.id != request.id } + request) }
                                }
                            }
                        }
                    }
                } else if (event.request.sessionId == activeSession) {
                    // Removing any entry with the same id before appending stops duplicates and
                    // moves a repeated request to the end of the list.
                    ui.update { s ->
                        s.copy(
                            permissions = s.permissions.filter { p -> p.id != event.request.id } + event.request,
                            awaitingResponse = false,
                        )
                    }
                }
            }
            is OpenCodeEvent.QuestionAsked -> {
                // Questions whose ids are in autoRejectedQuestionIds are never shown. Answers
                // start as one empty list for each question.
                if (event.request.sessionId == activeSession && event.request.id !in vm.autoRejectedQuestionIds) {
                    val request = event.request
                    ui.update { s ->
                        s.copy(
                            pendingQuestions = s.pendingQuestions.filter { p -> p.request.id != request.id } + PendingQuestionUi(
                                request = request,
                                selectedAnswers = request.questions.map { emptyList() },
                                isSubmitting = false,
                                error = null,
                            ),
                            awaitingResponse = false,
                        )
                    }
                }
            }
            is OpenCodeEvent.PermissionReplied -> if (event.sessionId == activeSession) {
                // The answered request is removed by id, and nothing happens if it was never
                // listed.
                ui.update { s -> s.copy(permissions = s.permissions.filter { it.id != event.requestId }) }
            }
            is OpenCodeEvent.SessionStatusChanged -> if (event.sessionId == activeSession) {
                // "idle" completes the session. "busy" and "retry" mark it as running and store
                // retry details when present. Any other status is ignored.
                when (event.status) {
                    "idle" -> vm.completeSession(event.sessionId)
                    "busy", "retry" -> {
                        vm.onSessionDismissed(event.sessionId)
                        if (!ui.value.isRunning) ui.update { it.copy(isRunning = true) }
                        event.retry?.let { retry -> ui.update { it.copy(retry = retry) } }
                    }
                }
            }
            is OpenCodeEvent.SessionIdle -> if (event.sessionId == activeSession) {
                vm.completeSession(event.sessionId)
            }
            is OpenCodeEvent.SessionError -> {
                // An error with no session id counts as belonging to the current session. Abort
                // errors are dropped.
                if (event.sessionId != null && event.sessionId != activeSession || event.isAbort) return
                event.sessionId?.let(vm::onSessionDismissed)
                val msg = event.message ?: "OpenCode session failed"
                ui.update { it.copy(isRunning = false, awaitingResponse = false, errorMessage = msg) }
                // Only errors classified as transient connection failures trigger sendInterrupt,
                // after the UI has already shown the error.
                if (ErrorClassifier.classify(msg) == ChatOptions.TRANSIENT_CONNECTION) {
                    vm.sendInterrupt()
                }
            }
            is OpenCodeEvent.SessionCreated,
            is OpenCodeEvent.SessionUpdated,
            is OpenCodeEvent.Unknown,
            -> Unit
        }
    }

}
