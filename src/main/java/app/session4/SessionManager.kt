package app.session4

import app.agent.status.ConnectionManager
import app.agent.status.SessionClient
import app.diagnostics.RunSignals
import app.diagnostics.SessionStatusKind
import app.diagnostics.StallDiagnosis
import app.diagnostics.summarizeRun
import serialization.connection.AgentConfig
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

class SessionManager(
    connectionManager: ConnectionManager,
    scope: CoroutineScope,
    private val permissionCallback: ((PermissionRequest, String?, String?) -> Unit)?,
    private val permissionRepliedCallback: ((String) -> Unit)? = null,
    private val sessionIdleCallback: ((String, String?, String?) -> Unit)?,
    private val errorCallback: ((String?, String?, String?, String?) -> Unit)?,
    private val questionCallback: ((QuestionRequest, String?, String?) -> Unit)?,
    private val completionCallback: ((String, String?, StallDiagnosis, String?) -> Unit)? = null,
    private val storage: AgentConfig? = null,
    private val strings: StringResources,
) {
    private val initialDelayMs = 2_000L
    private val healthIntervalMs = 30_000L
    private val completionWindowMs = 300_000L

    private val stopCooldownMs = 60_000L
    private val notifyCooldownMs = 10 * 60 * 1000L
    private val clock: () -> Long = System::currentTimeMillis

    /**
     * Unread sessions survive restarts through preferences. Blank ids are dropped on load, as they
     * are on save.
     */
    private val state = MutableStateFlow(
        RuntimeActivityState(
            activeSessionIds = emptySet(),
            completedSessionIds = storage?.preferences?.getStringSet("unread_sessions", emptySet())
                ?.filterTo(mutableSetOf()) { it.isNotBlank() }
                ?: emptySet(),
            settledSessionIds = emptySet(),
            mutedSessionIds = emptySet(),
            permissions = emptyList(),
            activityLog = emptyList(),
            streamError = null,
        )
    )
    val uiState: StateFlow<RuntimeActivityState> = state.asStateFlow()

    private val eventFlow = MutableSharedFlow<OpenCodeEvent>(
        replay = 0,
        extraBufferCapacity = 128,
    )

    val events: SharedFlow<OpenCodeEvent> = eventFlow.asSharedFlow()

    private val permissionReplies = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 64,
    )

    val permissionReplyFlow: SharedFlow<String> = permissionReplies.asSharedFlow()

    private val parentIds = mutableMapOf<String, String?>()
    /**
     * parentLock guards both parentIds and busySessions.
     */
    private val parentLock = Any()
    private val busySessions = mutableSetOf<String>()

    private val idleSince = mutableMapOf<String, Long>()
    private val notifiedSessions = mutableSetOf<String>()
    private val notifiedAt = mutableMapOf<String, Long>()
    private val notifyLock = Any()

    init {
        scope.launch {
            var client: SessionClient? = null
            var streamJob: Job? = null
            var healthJob: Job? = null

            try {
                // collectLatest cancels this block when a new client arrives. The old jobs are
                // cancelled and joined first, so the previous client's events and health checks
                // cannot touch the state after it has been reset below.
                connectionManager.clientFlow.collectLatest { nextClient ->
                    streamJob?.cancel()
                    streamJob?.join()
                    healthJob?.cancel()
                    healthJob?.join()
                    streamJob = null
                    healthJob = null

                    // Both branches clear the same fields. completedSessionIds and activityLog are
                    // kept across client changes.
                    if (nextClient == null) {
                        client = null
                        state.update {
                            it.copy(
                                streamError = null,
                                activeSessionIds = emptySet(),
                                settledSessionIds = emptySet(),
                                mutedSessionIds = emptySet(),
                                permissions = emptyList(),
                            )
                        }
                    } else {
                        client = nextClient
                        state.update {
                            it.copy(
                                streamError = null,
                                activeSessionIds = emptySet(),
                                settledSessionIds = emptySet(),
                                mutedSessionIds = emptySet(),
                                permissions = emptyList(),
                            )
                        }
                        streamJob = launch {
                            // A failed stream ends here and its reason is reported as streamError.
                            nextClient.events().catch { e -> state.update { it.copy(streamError = e.message ?: e.toString()) } }.collect { event ->
                                val currentClient = client ?: return@collect
                                // Subscribers see the raw event before it is handled. With 128
                                // buffered slots, emit suspends this collector when a subscriber
                                // falls that far behind.
                                eventFlow.emit(event)
                                handleEvent(currentClient, event)
                            }
                        }
                        healthJob = launch {
                            // The first health pass runs 2 s after connecting, and later passes
                            // run every 30 s. Each pass iterates the active set as it was when the
                            // pass began.
                            delay(initialDelayMs)
                            while (true) {
                                val currentClient = client ?: break
                                // StaleSessionCleaner's pruning (nothing starts that class): the stall timers and notices of
                                // sessions no longer active go, so a session's next run starts its window afresh.
                                val stillActive = state.value.activeSessionIds
                                synchronized(notifyLock) { notifiedSessions.retainAll(stillActive); idleSince.keys.retainAll(stillActive); notifiedAt.keys.retainAll(stillActive) }
                                for (sessionId in state.value.activeSessionIds) {
                                    checkSessionCompletion(currentClient, sessionId)
                                }
                                delay(healthIntervalMs)
                            }
                        }
                    }
                }
            } finally {
                // Runs when the outer scope is cancelled, so the stream and health jobs never
                // outlive the collector.
                streamJob?.cancel()
                healthJob?.cancel()
            }
        }
    }

    private suspend fun handleEvent(client: SessionClient, event: OpenCodeEvent) {
        when (event) {
            OpenCodeEvent.ServerConnected -> {
                addActivityLog(
                    title = strings.serverConnectedTitle(),
                    detail = strings.serverConnectedDetail(),
                )
            }
            is OpenCodeEvent.SessionCreated -> {
                val sessionId = event.session.id
                val parentId = event.session.parentId
                // Blank ids are never cached, so lookups for them always go to the client.
                if (sessionId.isNotBlank()) synchronized(parentLock) { parentIds[sessionId] = parentId }
            }
            is OpenCodeEvent.SessionUpdated -> {
                val sessionId = event.session.id
                val parentId = event.session.parentId
                if (sessionId.isNotBlank()) synchronized(parentLock) { parentIds[sessionId] = parentId }
            }
            is OpenCodeEvent.MessagePartUpdated -> {
                val sessionId = event.part.sessionId ?: return
                ensureSessionTracked(client, sessionId)
                when (event.part.type) {
                    "tool-invocation", "tool" -> {
                        addActivityLog(
                            title = strings.toolCallTitle(),
                            detail = event.part.tool,
                            sessionId = sessionId,
                        )
                    }
                    "reasoning" -> {
                        addActivityLog(
                            title = strings.reasoningTitle(),
                            detail = null,
                            sessionId = sessionId,
                        )
                    }
                }
            }
            is OpenCodeEvent.MessagePartDelta -> {
                ensureSessionTracked(client, event.sessionId)
            }
            is OpenCodeEvent.PermissionAsked -> {
                // force tracks the session even if it is already settled or completed, because it
                // is waiting on the user.
                ensureSessionTracked(client, event.request.sessionId, force = true)
                state.update {
                    // A request with the same id is replaced and moved to the end rather than
                    // duplicated.
                    it.copy(permissions = it.permissions.filterNot { r -> r.id == event.request.id } + event.request)
                }
                addActivityLog(
                    title = strings.permissionAskedTitle(),
                    detail = event.request.permission,
                    sessionId = event.request.sessionId,
                )
                if (permissionCallback != null) {
                    val sessionTitle = fetchSessionTitle(client, event.request.sessionId)
                    permissionCallback.invoke(event.request, sessionTitle, client.id)
                }
            }
            is OpenCodeEvent.PermissionReplied -> {
                state.update {
                    it.copy(permissions = it.permissions.filterNot { r -> r.id == event.requestId })
                }
                // tryEmit never suspends. With no subscriber, or with all 64 slots full, the id is
                // simply not delivered.
                permissionReplies.tryEmit(event.requestId)
                permissionRepliedCallback?.invoke(event.requestId)
            }
            is OpenCodeEvent.SessionIdle -> {
                // Adding the id to busySessions makes propagateUnread stop at this session instead
                // of reactivating it as an ancestor.
                markBusy(event.sessionId)
                var wasMuted = false
                // update may run its lambda more than once under contention. wasMuted ends up
                // holding the value from the run that was committed.
                state.update { current ->
                    wasMuted = event.sessionId in current.mutedSessionIds
                    current.copy(
                        activeSessionIds = current.activeSessionIds - event.sessionId,
                        completedSessionIds = current.completedSessionIds + event.sessionId,
                        settledSessionIds = current.settledSessionIds + event.sessionId,
                    )
                }
                addActivityLog(
                    title = strings.sessionIdleTitle(),
                    detail = null,
                    sessionId = event.sessionId,
                )
                // A session muted by an error or a stop is settled silently, without an idle
                // notification; it stays muted until its next run, as a stopped run settles twice.
                if (wasMuted) return
                // Only top-level sessions notify; unknown parents are skipped too
                val parentResult = fetchParentId(client, event.sessionId)
                // A failed lookup and a non-null parent both suppress the callback.
                if (parentResult.isFailure || parentResult.getOrNull() != null) return
                if (sessionIdleCallback != null) {
                    val sessionTitle = fetchSessionTitle(client, event.sessionId)
                    sessionIdleCallback.invoke(event.sessionId, sessionTitle, client.id)
                }
            }
            is OpenCodeEvent.SessionStatusChanged -> {
                val isIdle = event.status == "idle"
                // Any status other than "idle" takes the session out of busySessions, so ancestor
                // propagation can pass through it again.
                if (isIdle) markBusy(event.sessionId) else synchronized(parentLock) { busySessions.remove(event.sessionId) }
                state.update {
                    it.copy(
                        activeSessionIds = if (isIdle) it.activeSessionIds - event.sessionId else it.activeSessionIds + event.sessionId,
                        completedSessionIds = when {
                            isIdle -> it.completedSessionIds + event.sessionId
                            // A session that becomes active again is no longer unread. This change
                            // reaches preferences only when persistUnread next runs.
                            event.sessionId in it.completedSessionIds -> it.completedSessionIds - event.sessionId
                            else -> it.completedSessionIds
                        },
                        settledSessionIds = if (isIdle) it.settledSessionIds + event.sessionId else it.settledSessionIds - event.sessionId,
                        // Only a new run unmutes: the idle status a failed or stopped run ends with keeps its idles silent.
                        mutedSessionIds = if (isIdle) it.mutedSessionIds else it.mutedSessionIds - event.sessionId,
                    )
                }
                if (!isIdle) propagateUnread(client, event.sessionId)
            }
            is OpenCodeEvent.SessionError -> {
                val sessionId = event.sessionId
                if (sessionId != null) {
                    markBusy(sessionId)
                    state.update {
                        it.copy(
                            activeSessionIds = it.activeSessionIds - sessionId,
                            settledSessionIds = it.settledSessionIds + sessionId,
                            mutedSessionIds = it.mutedSessionIds + sessionId,
                        )
                    }
                }
                // Aborts still settle and mute the session, but they are neither logged nor
                // reported.
                if (event.isAbort) return
                addActivityLog(
                    title = strings.sessionErrorTitle(),
                    detail = event.message,
                    sessionId = event.sessionId,
                )
                errorCallback?.invoke(event.sessionId, event.message, event.name, client.id)
            }
            is OpenCodeEvent.QuestionAsked -> {
                ensureSessionTracked(client, event.request.sessionId, force = true)
                addActivityLog(
                    title = strings.questionAskedTitle(),
                    detail = event.request.questions.firstOrNull()?.question,
                    sessionId = event.request.sessionId,
                )
                if (questionCallback != null) {
                    val sessionTitle = fetchSessionTitle(client, event.request.sessionId)
                    questionCallback.invoke(event.request, sessionTitle, client.id)
                }
            }
            is OpenCodeEvent.MessageUpdated -> {
                ensureSessionTracked(client, event.info.sessionId)
            }
            is OpenCodeEvent.Unknown -> {
                addActivityLog(
                    title = strings.unknownEventTitle(),
                    detail = event.type,
                )
            }
        }
    }

    /**
     * Newest entry first, capped at 100 entries. The oldest entries fall off.
     */
    private fun addActivityLog(title: String, detail: String?, sessionId: String? = null) {
        state.update {
            it.copy(
                activityLog = (listOf(RuntimeEventLog(title = title, detail = detail, sessionId = sessionId)) + it.activityLog)
                    .take(100),
            )
        }
    }

    /**
     * Without force, a settled or completed session is not re-added to the active set. Ancestors
     * are still propagated either way.
     */
    private suspend fun ensureSessionTracked(client: SessionClient, sessionId: String, force: Boolean = false) {
        if (sessionId.isBlank()) return
        state.update {
            val shouldTrack = force ||
                (sessionId !in it.settledSessionIds && sessionId !in it.completedSessionIds)
            val nextActive = if (shouldTrack) it.activeSessionIds + sessionId else it.activeSessionIds
            val nextCompleted = it.completedSessionIds
            val nextSettled = it.settledSessionIds
            it.copy(
                activeSessionIds = nextActive,
                completedSessionIds = nextCompleted,
                settledSessionIds = nextSettled,
            )
        }
        propagateUnread(client, sessionId)
    }

    private fun markBusy(sessionId: String) {
        synchronized(parentLock) { busySessions.add(sessionId) }
    }

    fun markUnread(sessionId: String) {
        state.update { it.copy(completedSessionIds = it.completedSessionIds - sessionId) }
        persistUnread()
    }

    /** The drawer's and the chat's name for [markUnread]: the session was seen, so it is no longer unread. */
    fun markViewed(sessionId: String) = markUnread(sessionId)

    // Marks each ancestor of the session active until one that is already settled is reached
    private suspend fun propagateUnread(client: SessionClient, sessionId: String) {
        // The walk also ends at a session with no parent and at a parent lookup that fails.
        var currentId: String? = resolveParentId(client, sessionId)
        while (true) {
            val id = currentId ?: break
            val isBusy = synchronized(parentLock) { id in busySessions }
            if (isBusy) break
            // Restarts the stall timer and clears the notification flags of each reactivated
            // ancestor.
            recordIdleTime(id)
            state.update {
                it.copy(
                    activeSessionIds = it.activeSessionIds + id,
                    completedSessionIds = it.completedSessionIds - id,
                    settledSessionIds = it.settledSessionIds - id,
                )
            }
            currentId = resolveParentId(client, id)
        }
    }

    private suspend fun resolveParentId(client: SessionClient, sessionId: String): String? {
        return fetchParentId(client, sessionId).getOrNull()
    }

    private suspend fun fetchParentId(client: SessionClient, sessionId: String): Result<String?> {
        // A cached null means a known top-level session and is returned as such. Failed lookups
        // are not cached, so they are retried on the next call.
        synchronized(parentLock) { if (sessionId in parentIds) return Result.success(parentIds[sessionId]) }
        val result = runCatching { client.session(sessionId).parentId }
        if (result.isSuccess) synchronized(parentLock) { parentIds[sessionId] = result.getOrNull() }
        return result
    }

    private fun persistUnread() {
        val preferences = storage?.preferences ?: return
        preferences.edit()
            .putStringSet(
                "unread_sessions",
                state.value.completedSessionIds.filterTo(mutableSetOf()) { it.isNotBlank() },
            )
            .apply()
    }

    private fun recordIdleTime(sessionId: String) {
        if (sessionId.isBlank()) return
        synchronized(notifyLock) {
            idleSince[sessionId] = clock()
            notifiedSessions.remove(sessionId)
            notifiedAt.remove(sessionId)
        }
    }

    // Diagnoses a session that has stayed active past the completion window
    private suspend fun checkSessionCompletion(client: SessionClient, sessionId: String) {
        // The lookups fail independently of each other. A failed question lookup counts as no
        // pending questions.
        val healthResult = runCatching { client.health() }
        val messagesResult = runCatching { client.messages(sessionId) }
        val session = runCatching { client.session(sessionId) }.getOrNull()
        val directory = session?.directory
        val pendingQuestions = runCatching { client.pendingQuestions(directory) }.getOrDefault(emptyList())
        // Re-checked after the network calls, because the session may have settled while they were
        // running.
        val isStillTracked = sessionId in state.value.activeSessionIds
        if (!isStillTracked) return
        // On the first pass for a session, idleSince is set to now, so the age starts at 0. At 30
        // s intervals, the first stall report comes on the pass at or after 300_000 ms, which is 5
        // min.
        val idleAge = synchronized(notifyLock) {
            val now = clock()
            val first = idleSince.getOrPut(sessionId) { clock() }
            now - first
        }
        if (idleAge < completionWindowMs) return
        val healthy = healthResult.getOrNull()?.healthy == true
        val healthError = healthResult.exceptionOrNull()?.let { it.message ?: "Unknown error" }
        val streamError = state.value.streamError
        val permissionWaiting = state.value.permissions.any { it.sessionId == sessionId }
        val questionWaiting = pendingQuestions.any { it.sessionId == sessionId }
        val runSignals = messagesResult.map { summarizeRun(it) }.getOrDefault(RunSignals())
        // Checked in order, so an unreachable runtime hides every other signal, and NO_OUTPUT is
        // used only when nothing else applies.
        val (reason, detail) = when {
            !healthy -> SessionStatusKind.RUNTIME_UNREACHABLE to healthError
            runSignals.hasProviderError -> SessionStatusKind.PROVIDER_ERROR to runSignals.providerError
            runSignals.completionMissed -> SessionStatusKind.COMPLETION_MISSED to null
            permissionWaiting -> SessionStatusKind.AWAITING_PERMISSION to null
            questionWaiting -> SessionStatusKind.AWAITING_QUESTION to null
            streamError != null -> SessionStatusKind.STREAM_DISCONNECTED to streamError
            runSignals.runningTool != null -> SessionStatusKind.TOOL_RUNNING to runSignals.runningTool
            else -> SessionStatusKind.NO_OUTPUT to null
        }
        val diagnosis = StallDiagnosis(
            reason = reason,
            detail = detail,
            silentForMillis = idleAge,
        )
        // These two outcomes are fed back through the normal event path. They produce the same
        // state changes, logs and callbacks as a real error or idle event.
        when (diagnosis.reason) {
            SessionStatusKind.PROVIDER_ERROR -> {
                handleEvent(client, OpenCodeEvent.SessionError(sessionId, diagnosis.detail))
                return
            }
            SessionStatusKind.COMPLETION_MISSED -> {
                handleEvent(client, OpenCodeEvent.SessionIdle(sessionId))
                return
            }
            else -> Unit
        }
        val shouldEmit: Boolean
        val lastNotified: Long
        synchronized(notifyLock) {
            // shouldEmit is true only on the first stall since the last recordIdleTime for this
            // session.
            shouldEmit = notifiedSessions.add(sessionId)
            // notifiedAt is set here only if absent, so lastNotified is the time written by the
            // previous stall report, or now on the first one.
            val now = notifiedAt.getOrPut(sessionId) { clock() }
            lastNotified = now
        }
        // A session is stopped and muted only when notifyCooldownMs has passed since notifiedAt
        // was last written. Otherwise the stall is logged and notifiedAt is moved to now.
        if (diagnosis.isUnrecoverable && clock() - lastNotified >= notifyCooldownMs) {
            markBusy(sessionId)
            state.update { it.copy(activeSessionIds = it.activeSessionIds - sessionId, settledSessionIds = it.settledSessionIds + sessionId, mutedSessionIds = it.mutedSessionIds + sessionId) }
            addActivityLog(title = strings.sessionStoppedTitle(), detail = diagnosis.reason.name, sessionId = sessionId)
            return
        }
        synchronized(notifyLock) { notifiedAt[sessionId] = clock() }
        addActivityLog(title = strings.sessionStalledTitle(), detail = diagnosis.reason.name, sessionId = sessionId)
        // The callback also fires when the session lookup failed, since a null session has a null
        // parentId. A blank title is passed as null.
        if (shouldEmit && session?.parentId == null) {
            completionCallback?.invoke(sessionId, session?.title?.trim()?.takeIf { title -> title.isNotEmpty() }, diagnosis, client.id)
        }
    }

    /**
     * A failed lookup and a blank title both yield null.
     */
    private suspend fun fetchSessionTitle(client: SessionClient, sessionId: String): String? {
        val result = runCatching { client.session(sessionId) }
        if (result.isFailure) return null
        return result.getOrNull()?.title?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Mirrors the PermissionReplied handling, so listeners cannot tell a local dismissal from a
     * server reply.
     */
    fun dismissPermission(permissionId: String) {
        state.update { it.copy(permissions = it.permissions.filterNot { r -> r.id == permissionId }) }
        permissionReplies.tryEmit(permissionId)
        permissionRepliedCallback?.invoke(permissionId)
    }

    /** The chat answered the permission itself: it leaves the list as a server reply would. */
    fun resolvePermission(permissionId: String) = dismissPermission(permissionId)
}
