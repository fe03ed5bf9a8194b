/*
 * Holds the chat screen's state for one session at a time and drives it against an assistant
 * connection. Input enters through sendMessage, which does one of three things with a prompt or
 * command. It sends it at once, holds it in queuedPrompts until history loads, or parks it in
 * outboundQueue behind a running turn; releaseHeldPrompts and completeSession later drain those
 * lists through dispatchQueued. Server transcripts become ChatMessage values in toUiMessage and
 * are merged with the locally shown messages, while messageCache, messageRoles and the id sets
 * track what was seen and are cleared on each session change. A run with no markActivity for 150 s
 * is diagnosed once by diagnoseStalledRun, and the generation counter stops deferred work from
 * touching a session that has since been replaced.
 */
package app.chat

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.AssistantRepository
import app.agent.status.SessionClient as HttpAssistantRepository
import app.diagnostics.StallDiagnosis as RunDiagnosis
import app.diagnostics.SessionStatusKind as RunDiagnosisKind
import app.diagnostics.summarizeRun
import app.diagnostics.RunSignals
import app.settings2.DraftStore
import app.runtime.CompositeOutput.Companion as ChatUtils
import app.session4.SessionSender
import app.util.ErrorText
import com.dalvaro.andcode.core.api.ConnectionQualityMonitor
import com.dalvaro.andcode.core.api.OpenCodeApiException
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.data.settings.Draft
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every collaborator is optional. With connection null, the loading and status methods return
 * early and sendMessage only reports a configuration error, so the class can be built with no
 * backend at all.
 */
class SessionViewModel(
    val connection: AssistantRepository? = null,
    val settings: Flow<*>? = null,
    val onPermissionResolved: (String) -> Unit = {},
    val onQuestionResolved: (String) -> Unit = {},
    val onSessionCreated: () -> Unit = {},
    val onApplySystemPrompt: (String, String?) -> Unit = { _, _ -> },
    private val onRunStateChanged: (String, String?) -> Unit = { _, _ -> },
    val onSessionAborted: (String) -> Unit = {},
    val attachmentStore: DraftStore? = null,
    val qualityMonitoring: Boolean = false,
    fastTierFlow: StateFlow<String?>? = null,
    val eventStream: SessionSender? = null,
    private val localRuntime: Boolean = false,
    draftPaths: Flow<List<String>>? = null,
    val currentTime: () -> Long = { System.currentTimeMillis() },
    val awaitForeground: suspend () -> Unit = {},
    private val videoNotSupportedMessage: String = "Video files cannot be sent directly. Remove the video and attach images instead.",
    val workspaceAttachmentNoteTemplate: String = "[Attached file available in the workspace: %s]",
    private val onCodexFastModeChanged: (Boolean) -> Unit = {},
    autoStartOverride: Boolean? = null,
    initialSendBehavior: String = "interrupt",
    private val isSessionRunning: (String) -> Boolean = { false },
) : ViewModel() {

    // backendName is filled only when the connection is an HttpAssistantRepository; any other
    // connection, or none, shows an empty name. uiState stays public and mutable, and ui is the
    // read-only view of the same flow.
    val uiState = MutableStateFlow(ChatUiState(backendName = (connection as? HttpAssistantRepository)?.displayName ?: ""))
    val ui: StateFlow<ChatUiState> = uiState.asStateFlow()

    // "queue" makes prompts sent during a running turn wait in outboundQueue. Any other value,
    // such as the default "interrupt", sends at once and first aborts the running turn where the
    // server supports it.
    private val sendBehaviorState = MutableStateFlow(initialSendBehavior)
    val sendBehavior: StateFlow<String> = sendBehaviorState.asStateFlow()

    private val titleState = MutableStateFlow("title")
    val draftAttachments = MutableStateFlow<List<String>>(emptyList())
    // Per-session bookkeeping, cleared together with messageCache and messageRoles by resetSession
    // and selectSession.
    private val handledIds = LinkedHashSet<String>()
    // Sessions whose abort the server confirmed. completeSession ignores them until
    // onSessionDismissed, resetSession or a switch to another session clears the set.
    private val abortedSessions = LinkedHashSet<String>()
    // Prompts waiting for the running turn to end; each completeSession sends the head through
    // dequeueNext. Their texts also feed retainUserTexts, so transcript merges keep the user
    // bubbles already shown for them.
    private val outboundQueue = MutableStateFlow<List<QueuedPrompt>>(emptyList())
    // Prompts typed before the transcript loaded; releaseHeldPrompts moves them out once
    // syncMessages succeeds.
    private val queuedPrompts = MutableStateFlow<List<QueuedPrompt>>(emptyList())
    // The user's fast-mode choice for this chat; null means wasForeground decides instead.
    private var autoStartOverride: Boolean? = autoStartOverride
    // Keyed by message id. syncMessages and completeSession snapshot the keys as retainIds before
    // clearing, so messages seen while streaming survive the following merge.
    val messageCache = LinkedHashMap<String, MutableMap<String, ChatPart>>()
    // Filled by toUiMessage for every server message. upsertAssistantMessage treats a user message
    // whose id is missing here as a local bubble not yet matched to a server id.
    val messageRoles = LinkedHashMap<String, String>()
    /** Each answer's user message (its turn), by which the server keys the turn's diff. */
    val messageParents = LinkedHashMap<String, String>()
    private val processedIds = LinkedHashSet<String>()
    val qualityMonitor = ConnectionQualityMonitor(viewModelScope, awaitForeground = awaitForeground)
    // Time of the last seen activity, set by markActivity and starting at construction; the stall
    // checks compare currentTime() against it with a 150 s threshold.
    var lastPollTime: Long = currentTime()
    // Kept so onCleared can cancel the polling coroutine.
    private var pollJob: Job? = null
    // Updated on each event from connection.events().
    var lastEventTime: Long = 0L
    private var fastTier: String? = null
    // Fast-mode default used by refreshFastModeState when autoStartOverride is null.
    private var wasForeground: Boolean = false
    // Lets sendInterrupt run only one HealthPollJob at a time; the flag is reset in that job's
    // finally block.
    var interruptSent: Boolean = false
    // Set while a stall diagnosis is in flight, so maybeRefreshStaleSession does not start a
    // second one.
    var retryScheduled: Boolean = false
    var retryAt: Long = 0L
    // Description of the last event-stream failure. diagnoseStalledRun reports it as
    // STREAM_DISCONNECTED when no earlier reason matches.
    private var streamError: String? = null
    /** Questions the user dismissed; the server may ask them again, and they stay hidden. */
    val autoRejectedQuestionIds = LinkedHashSet<String>()
    /** Messages the user deleted; late events of their turn don't bring them back. */
    val deletedMessageIds = LinkedHashSet<String>()

    // Each collector starts only when its collaborator was given, and each runs in viewModelScope,
    // so all of them end when the ViewModel is cleared.
    init {
        if (eventStream != null) {
            viewModelScope.launch {
                // Each raw event goes to a new SessionEventCollector. A stream failure is recorded
                // by handleEventsError and ends this collection.
                eventStream.events.catch { handleEventsError(it) }.collect { raw -> SessionEventCollector(0, this@SessionViewModel).emit(raw) }
            }
            viewModelScope.launch {
                eventStream.connectionState.collect { }
            }
        }
        if (draftPaths != null) {
            viewModelScope.launch {
                // Mirrors the stored draft paths into draftAttachments on every emission.
                draftPaths.collect { paths ->
                    draftAttachments.value = paths
                }
            }
        }
        if (fastTierFlow != null) {
            viewModelScope.launch {
                // A change of fast tier can make fast mode available or unavailable, so the
                // derived flags are recomputed on each one.
                fastTierFlow.collect { id ->
                    fastTier = id
                    refreshFastModeState()
                }
            }
        }
        if (connection != null) {
            viewModelScope.launch {
                // If loading the commands fails, slashCommands keeps its earlier value, and
                // sendMessage then sends "/name" text as a plain prompt unless it matches a skill.
                runCatching { connection.commands() }
                    .onSuccess { commands -> uiState.update { it.copy(slashCommands = commands) } }
            }
            pollJob = viewModelScope.launch { PollingCoroutine(this@SessionViewModel).run(true) }
            // Without a sender that follows the selected connection, this connection's own events
            // drive the transcript.
            if (eventStream == null) viewModelScope.launch { SessionEventsLauncher(this@SessionViewModel).run() }
            viewModelScope.launch {
                // A failed stream ends this collection; SessionEventsLauncher reports its reason.
                connection.events().catch { }.collect {
                    lastEventTime = currentTime()
                }
            }
            // Connection-quality collection and health monitoring run only when both the flag and
            // a connection are present.
            if (qualityMonitoring) {
                viewModelScope.launch { QualityCollector(this@SessionViewModel).run() }
                qualityMonitor.startMonitoring { connection.health() }
                viewModelScope.launch {
                    eventStream?.connectionState?.collect { state -> }
                }
            }
            // Once the app is in the foreground, checks one time whether a run left running has
            // stalled.
            viewModelScope.launch {
                awaitForeground()
                maybeRefreshStaleSession()
            }
        }
    }

    // Applies the staged system prompt only if no session change or reset bumped generation since
    // the send captured it. For example, a send captured generation 3 and the user switched
    // sessions, making it 4: the prompt is not applied to the old session. It is cleared after
    // use, so it applies only once.
    private fun applyStagedPrompt(sessionId: String, generation: Long) {
        if (uiState.value.generation == generation) {
            val staged = uiState.value.draftSystemPrompt
            if (staged != null) {
                onApplySystemPrompt(sessionId, staged.promptId)
                uiState.update { it.copy(draftSystemPrompt = null) }
            }
        }
    }

    // Both requests run before the state is read, and their failures are captured rather than
    // thrown. The check after them happens because the session may have changed, or activity may
    // have resumed, while they were pending. Reasons are tested in a fixed order and the first
    // match wins. For example, a healthy server with no provider failure, an unfinished turn and a
    // pending permission gives AWAITING_PERMISSION, even when a stream error was recorded.
    suspend fun diagnoseStalledRun(client: AssistantRepository, sessionId: String, elapsedMs: Long) {
        val health = runCatching { client.health() }
        val transcript = runCatching { client.messages(sessionId) }
        val state = uiState.value
        // Only diagnose runs of the current session that have shown no activity for 150 s.
        if (state.sessionId != sessionId || !state.isRunning || currentTime() - lastPollTime < 150_000L) return
        // A failed health request counts as unhealthy, and its error description becomes the
        // detail for RUNTIME_UNREACHABLE.
        val healthy = health.getOrNull()?.healthy == true
        var detail: String? = health.exceptionOrNull()?.let { ErrorText.describe(it, "Unknown error") }
        val disconnectReason = streamError
        val awaitingPermission = state.permissions.isNotEmpty()
        val awaitingQuestion = state.pendingQuestions.isNotEmpty()
        // A failed transcript request is summarized as RunSignals() instead of aborting the
        // diagnosis.
        val summary = transcript.map { summarizeRun(it) }.getOrDefault(RunSignals())
        val kind: RunDiagnosisKind
        if (!healthy) {
            kind = RunDiagnosisKind.RUNTIME_UNREACHABLE
        } else if (summary.providerFailed) {
            kind = RunDiagnosisKind.PROVIDER_ERROR
            detail = summary.providerError
        } else if (summary.turnCompleted) {
            kind = RunDiagnosisKind.COMPLETION_MISSED
            detail = null
        } else if (awaitingPermission) {
            kind = RunDiagnosisKind.AWAITING_PERMISSION
            detail = null
        } else if (awaitingQuestion) {
            kind = RunDiagnosisKind.AWAITING_QUESTION
            detail = null
        } else if (disconnectReason != null) {
            kind = RunDiagnosisKind.STREAM_DISCONNECTED
            detail = disconnectReason
        } else {
            val retry = state.retry
            if (retry != null) {
                kind = RunDiagnosisKind.PROVIDER_RETRYING
                detail = retry.message
            } else {
                // With no retry in progress, a tool still shown as running names the cause;
                // otherwise the run is reported as producing no output.
                detail = summary.runningTool
                kind = if (detail != null) RunDiagnosisKind.TOOL_RUNNING else RunDiagnosisKind.NO_OUTPUT
            }
        }
        val diagnosis = RunDiagnosis(kind, detail, elapsedMs)
        // A provider error ends the run and shows its text, and a missed completion is completed
        // here. Every other reason is only shown as runDiagnosis, which markActivity clears.
        when (diagnosis.reason) {
            RunDiagnosisKind.PROVIDER_ERROR -> {
                uiState.update {
                    it.copy(
                        isRunning = false,
                        awaitingResponse = false,
                        runDiagnosis = null,
                        errorMessage = diagnosis.detail,
                    )
                }
                // The reload passes no retainIds, so only user bubbles whose text is still in
                // outboundQueue are kept beyond what the server returns.
                val refreshClient = connection
                if (refreshClient != null) {
                    val queuedTexts = collectQueuedTexts()
                    viewModelScope.launch {
                        runCatching { refreshClient.messages(sessionId) }
                            .onSuccess { messages ->
                                uiState.update { current ->
                                    current.copy(
                                        messages = ChatUtils.mergeMessages(
                                            messages.mapNotNull { toUiMessage(it) },
                                            current.messages,
                                            retainIds = emptySet(),
                                            retainUserTexts = queuedTexts,
                                        )
                                    )
                                }
                            }
                    }
                }
            }

            // The transcript already shows the turn finished, so the completion signal was missed
            // and is applied here.
            RunDiagnosisKind.COMPLETION_MISSED -> completeSession(sessionId)

            else -> {
                // The previous reason is read before the update, so the status check runs only
                // when the diagnosis first turns into NO_OUTPUT and not on each repeat.
                val previousKind = uiState.value.runDiagnosis?.reason
                uiState.update { it.copy(runDiagnosis = diagnosis) }
                if (diagnosis.reason == RunDiagnosisKind.NO_OUTPUT && previousKind != RunDiagnosisKind.NO_OUTPUT) {
                    loadSessionStatus(sessionId)
                }
            }
        }
    }

    // onSessionAborted is always notified. The server-side abort is attempted only for an
    // HttpAssistantRepository whose capabilities set abortsBeforeInterrupt, and a failed request
    // counts as not aborted. A confirmed abort adds the session to abortedSessions, so
    // completeSession skips it, and clears the streaming flags if that session is still shown.
    private suspend fun abortRun(client: AssistantRepository, sessionId: String) {
        onSessionAborted(sessionId)
        val repository = client as? HttpAssistantRepository ?: return
        val capabilities = repository.capabilities
        if (capabilities == null || !capabilities.abortsBeforeInterrupt) return
        val aborted = runCatching { client.abortSession(sessionId) }.getOrDefault(false)
        if (aborted) {
            abortedSessions.add(sessionId)
            if (uiState.value.sessionId == sessionId) {
                uiState.update { state ->
                    state.copy(messages = state.messages.map { if (it.isStreaming) it.copy(isStreaming = false) else it })
                }
            }
        }
    }

    // A failed request propagates to the caller. The result is merged with the shown messages,
    // keeping user bubbles of still-queued prompts.
    suspend fun loadMessages(connection: AssistantRepository, sessionId: String) {
        val messages = connection.messages(sessionId)
        uiState.update { state ->
            val incoming = messages.mapNotNull { toUiMessage(it) }
            state.copy(messages = ChatUtils.mergeMessages(incoming, state.messages, retainUserTexts = collectQueuedTexts()))
        }
    }

    // The message is shown first. API exceptions are then classified by status code and other
    // errors by their message text, and only a transient connection error starts the health poll
    // through sendInterrupt.
    fun reportError(e: Throwable) {
        uiState.update { it.copy(errorMessage = ErrorText.describe(e, "OpenCode operation failed")) }
        val kind = if (e is OpenCodeApiException) {
            ErrorClassifier.classifyStatus(e.statusCode)
        } else {
            ErrorClassifier.classifyMessage(e.message)
        }
        if (kind == ErrorKind.TRANSIENT_CONNECTION) {
            sendInterrupt()
        }
    }

    // Returns true when no session is open; only a failed transcript request returns false and
    // leaves historyLoaded unchanged. historyLoaded is set before releaseHeldPrompts, because
    // sendMessage would otherwise hold the released prompt again instead of sending it.
    private suspend fun syncMessages(connection: AssistantRepository): Boolean {
        var loaded = true
        val sessionId = uiState.value.sessionId
        if (sessionId != null) {
            val result = runCatching { connection.messages(sessionId) }
            loaded = result.isSuccess
            if (loaded) {
                val messages = result.getOrThrow()
                val streamedIds = messageCache.keys.toSet()
                messageCache.clear()
                uiState.update { state ->
                    val incoming = messages.mapNotNull { toUiMessage(it) }
                    state.copy(
                        messages = ChatUtils.mergeMessages(
                            incoming,
                            state.messages,
                            retainIds = streamedIds,
                            retainUserTexts = collectQueuedTexts(),
                        )
                    )
                }
            }
        }
        if (loaded) {
            uiState.update { it.copy(historyLoaded = true, errorMessage = null) }
            releaseHeldPrompts()
        }
        return loaded
    }

    // True only when the last message is a completed non-user message and at least one non-user
    // message is absent from knownIds. The second condition keeps an old answer from counting. For
    // example, with knownIds {u1, a1}, a transcript u1, a1, u2 gives false, while u1, a1, u2, a2
    // with a2 completed gives true.
    private fun isTurnCompleted(messages: List<OpenCodeMessage>, knownIds: Set<String?>): Boolean {
        val info = messages.lastOrNull()?.info ?: return false
        return info.role != "user" &&
            messages.any { it.info.role != "user" && !knownIds.contains(it.info.id) } &&
            info.time.completed != null
    }

    // Prefers the question's own directory, then the session's, then the selected workspace.
    fun resolveDirectory(request: PendingQuestionUi): String? = request.request.directory
        ?: uiState.value.sessionDirectory
        ?: uiState.value.selectedWorkspacePath

    // Clears both busy and loading, so any spinner stops with the error.
    fun showError(message: String?) {
        uiState.update { it.copy(isBusy = false, isLoading = false, errorMessage = message) }
    }

    // Returns at once while a poll is still running; the finally block re-arms the flag even if
    // the poll fails or is cancelled.
    fun sendInterrupt() {
        if (interruptSent) return
        interruptSent = true
        viewModelScope.launch {
            try {
                HealthPollJob(this@SessionViewModel).run(this)
            } finally {
                interruptSent = false
            }
        }
    }

    // Only records the selected workspace, and only while no session is open; it does not set a
    // session id.
    fun setSessionIdIfEmpty(workspacePath: String?) {
        if (uiState.value.sessionId != null) return
        uiState.update { it.copy(selectedWorkspacePath = workspacePath) }
    }

    // Three outcomes after validation. Before history loads, the prompt is held and its bubble
    // shown. While a turn runs under "queue" behavior, or when the server forces queueing, it goes
    // to outboundQueue. Otherwise it is sent now. addToQueue true means the bubble is already on
    // screen, as with dispatchQueued, so no second bubble is added.
    fun sendMessage(text: String, addToQueue: Boolean) {
        // With no session open, the first prompt creates one in the selected workspace first (ChatActions.send).
        if (uiState.value.sessionId == null && connection != null && uiState.value.historyLoaded) return send(text, addToQueue)
        val trimmed = text.trim()
        val attachments = uiState.value.attachments
        // Captured before the new bubble is added, so isTurnCompleted can tell the new answer from
        // the ones already shown.
        val knownIds = uiState.value.messages.map { it.id }.toSet()
        val previews = uiState.value.imagePreviews
        // Previews are matched to image attachments by their position among the images only. For
        // example, attachments [a.pdf, b.png] with previews [p0] pair b.png with p0.
        val imagePreviews = attachments
            .filter { it.mime.startsWith("image/") }
            .mapIndexedNotNull { index, attachment ->
                previews.getOrNull(index)?.let { attachment.filename to it }
            }
            .toMap()
        if (trimmed.isEmpty() && attachments.isEmpty()) return
        // A single video rejects the whole send and leaves the attachments in the composer.
        if (attachments.any { it.mime.startsWith("video/", ignoreCase = true) }) {
            uiState.update { it.copy(errorMessage = videoNotSupportedMessage) }
            return
        }
        // Attachments with a workspace path are sent as text notes instead of uploads. For
        // example, "fix" with src/a.kt becomes "fix", a blank line, then the note for src/a.kt.
        val (workspaceFiles, uploads) = attachments.partition { !it.workspacePath.isNullOrBlank() }
        val promptText = if (workspaceFiles.isEmpty()) {
            trimmed
        } else {
            val notes = workspaceFiles.joinToString("\n") { workspaceAttachmentNoteTemplate.format(it.workspacePath) }
            if (!trimmed.isBlank()) "$trimmed\n\n$notes" else notes
        }
        val client = connection
        if (client == null) {
            uiState.update { it.copy(errorMessage = "OpenCode connection is not configured") }
            return
        }
        // A leading "/name" is sent as a command only when the server knows it as a command or skill.
        val slashCommand: Pair<String, String>? = run {
            if (!trimmed.startsWith("/")) return@run null
            val newline = trimmed.indexOf('\n')
            val commandLine = if (newline == -1) trimmed else trimmed.substring(0, newline)
            val commandTokens = commandLine.split(" ")
            val commandName = commandTokens.firstOrNull()?.substringAfter('/')?.trim() ?: ""
            if (commandName.isEmpty()) return@run null
            val inlineArgs = commandTokens.drop(1).joinToString(" ")
            val body = if (newline == -1) "" else trimmed.substring(newline + 1)
            val commandArgs = if (inlineArgs.isNotEmpty() && body.isNotEmpty()) "$inlineArgs\n$body" else inlineArgs + body
            val state = uiState.value
            val matchesCommand = state.slashCommands.any { it.name == commandName }
            if (matchesCommand || state.slashSkills.any { it.name == commandName }) commandName to commandArgs else null
        }
        if (slashCommand != null) {
            val (commandName, commandArgs) = slashCommand
            val argsSuffix = commandArgs.takeIf { !it.isBlank() }?.let { " $it" }
            // The command is rebuilt from its parsed parts, so what is shown and queued is the
            // normalized form, not the typed text.
            val commandText = "/$commandName${argsSuffix ?: ""}"
            val commandKnownIds = uiState.value.messages.map { it.id }.toSet()
            // Before history loads, the command is held and shown at once. releaseHeldPrompts releases
            // it later.
            if (!uiState.value.historyLoaded) {
                queuedPrompts.update { it + QueuedPrompt(commandText, emptyList(), emptyList()) }
                val userMessageId = UUID.randomUUID().toString()
                val message = ChatMessage(isUser = true, parts = listOf(TextPart(userMessageId, commandText)))
                uiState.update {
                    it.copy(
                        messages = it.messages + message,
                        pendingPromptTexts = it.pendingPromptTexts + commandText,
                        hasPendingPrompts = true,
                    )
                }
            } else {
                val userMessageId = UUID.randomUUID().toString()
                val message = ChatMessage(isUser = true, parts = listOf(TextPart(userMessageId, commandText)))
                val queueSupported = (client as? HttpAssistantRepository)?.capabilities?.forcesQueue == true
                // && binds before ||, so this sends now when no turn runs, or when behavior isn't
                // "queue" and the server does not force queueing. For example, "interrupt" with a
                // running turn and no forced queue sends now and aborts first, while "queue" with
                // a running turn waits.
                if (sendBehaviorState.value != "queue" && !queueSupported || !uiState.value.isRunning) {
                    // Read before the update sets isRunning, so abortRun happens only when a turn
                    // really was in progress.
                    val wasRunning = uiState.value.isRunning
                    uiState.update {
                        it.copy(
                            messages = if (addToQueue) it.messages else it.messages + message,
                            isRunning = true,
                            awaitingResponse = true,
                            statusText = "",
                            retry = null,
                            errorMessage = null,
                        )
                    }
                    markActivity()
                    followRun()
                    // Captured synchronously, before any session switch can bump it, and checked
                    // later by applyStagedPrompt.
                    val generation = uiState.value.generation
                    viewModelScope.launch {
                        val sessionId = uiState.value.sessionId ?: return@launch
                        try {
                            // The old turn is aborted and the staged system prompt applied before
                            // the command goes out.
                            if (wasRunning) abortRun(client, sessionId)
                            applyStagedPrompt(sessionId, generation)
                            client.executeCommand(sessionId, commandName, commandArgs, uiState.value.selectedModel(), uiState.value.selectedAgentId, uiState.value.selectedVariant)
                            // If the transcript already shows the answer completed, the run is
                            // closed here instead of waiting for a completion event.
                            if (isTurnCompleted(client.messages(sessionId), commandKnownIds)) {
                                completeSession(sessionId)
                            }
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }
                } else {
                    // Commands wait with no attachments; the bubble is added unless it is already
                    // shown.
                    outboundQueue.update { it + QueuedPrompt(commandText, emptyList(), emptyList()) }
                    if (!addToQueue) {
                        uiState.update { it.copy(messages = it.messages + message) }
                    }
                }
            }
            return
        }
        if (!uiState.value.historyLoaded) {
            // Only uploads are held, because workspace files are already notes in promptText.
            queuedPrompts.update { it + QueuedPrompt(promptText, uploads, uiState.value.imagePreviews) }
            val userMessageId = UUID.randomUUID().toString()
            val message = ChatMessage(
                isUser = true,
                parts = listOf(TextPart(userMessageId, promptText)),
                attachments = attachments,
                previews = uiState.value.imagePreviews,
            )
            uiState.update {
                it.copy(
                    messages = if (addToQueue) it.messages else it.messages + message,
                    attachments = emptyList(),
                    imagePreviews = emptyList(),
                    pendingPromptTexts = it.pendingPromptTexts + promptText,
                    hasPendingPrompts = true,
                )
            }
            return
        }
        // Text that is empty after trimming gives no text part, so a send of attachments alone
        // carries only them.
        val textParts = promptText.takeIf { it.isNotEmpty() }
            ?.let { listOf(TextPart(UUID.randomUUID().toString(), it)) }
            ?: emptyList()
        val message = ChatMessage(
            isUser = true,
            parts = textParts,
            attachments = attachments,
            previews = uiState.value.imagePreviews,
        )
        val queueSupported = (client as? HttpAssistantRepository)?.capabilities?.forcesQueue == true
        if (sendBehaviorState.value != "queue" && !queueSupported || !uiState.value.isRunning) {
            val wasRunning = uiState.value.isRunning
            uiState.update {
                it.copy(
                    messages = if (addToQueue) it.messages else it.messages + message,
                    isRunning = true,
                    awaitingResponse = true,
                    statusText = "",
                    retry = null,
                    errorMessage = null,
                    attachments = emptyList(),
                    imagePreviews = emptyList(),
                )
            }
            markActivity()
            followRun()
            val generation = uiState.value.generation
            viewModelScope.launch {
                val sessionId = uiState.value.sessionId ?: return@launch
                try {
                    if (wasRunning) abortRun(client, sessionId)
                    applyStagedPrompt(sessionId, generation)
                    // Compaction runs after the abort and before the prompt, so the prompt goes
                    // into the shortened context.
                    compactIfNearlyFull(client, sessionId)
                    client.promptAsync(sessionId, uiState.value.promptRequest(promptText, uploads, serviceTier()))
                    if (isTurnCompleted(client.messages(sessionId), knownIds)) {
                        completeSession(sessionId)
                    }
                } catch (e: Exception) {
                    reportError(e)
                }
            }
            return
        }
        // The composer is cleared now; dequeueNext restores the attachments when this entry's turn
        // comes.
        outboundQueue.update { it + QueuedPrompt(promptText, uploads, uiState.value.imagePreviews) }
        uiState.update {
            it.copy(
                messages = if (addToQueue) it.messages else it.messages + message,
                attachments = emptyList(),
                imagePreviews = emptyList(),
            )
        }
    }

    // sendMessage reads attachments and previews from uiState, so the entry's own are put back
    // there first. Passing true stops a second bubble, because the held or queued path already
    // showed one.
    fun dispatchQueued(entry: QueuedPrompt) {
        uiState.update { it.copy(attachments = entry.attachments, imagePreviews = entry.imagePreviews) }
        sendMessage(entry.text, true)
    }

    fun markBusy() {
        uiState.update { it.copy(isBusy = true, isLoading = false, statusText = "", errorMessage = null) }
    }

    // Leaves statusText as it is; only the busy and loading flags drop.
    fun resetLoading() {
        uiState.update { it.copy(isBusy = false, isLoading = false, statusText = it.statusText) }
    }

    // Records the role and parent of every message, even one that returns null, so later lookups
    // and echo matching know it. Synthetic parts are dropped. An error that is not an abort adds
    // one ErrorInfo part with id "<messageId>-error" unless the message already has one, and file
    // parts become attachments with fallback filename, mime and url. A message with neither parts
    // nor files gives null, and the result is never marked streaming.
    fun toUiMessage(message: OpenCodeMessage): ChatMessage? {
        messageRoles[message.info.id] = message.info.role
        message.info.parentId?.let { messageParents[message.info.id] = it }
        var baseParts: List<MessagePart> = message.parts.filterNot { it.synthetic }.mapNotNull { with(ChatUtils) { it.toMessagePart(message.info.id) } }
        val messageId = message.info.id
        val error = message.info.error
        if (error != null && !error.isAbort) {
            val errorText = error.message
            if (errorText != null && baseParts.none { it is ErrorInfo }) {
                baseParts = baseParts + ErrorInfo("$messageId-error", errorText)
            }
        }
        val fileAttachments = message.parts.mapNotNull { part ->
            if (part.type == "file") {
                PromptAttachment(
                    part.filename ?: "attachment",
                    part.mime ?: "application/octet-stream",
                    part.url ?: "",
                )
            } else {
                null
            }
        }
        if (baseParts.isEmpty() && fileAttachments.isEmpty()) return null
        return ChatMessage(
            id = message.info.id,
            isUser = message.info.role == "user",
            parts = baseParts,
            attachments = fileAttachments,
            createdAt = message.info.time.created,
            completedAt = message.info.time.completed,
            isStreaming = false,
        )
    }

    fun setStatusText(text: String) {
        uiState.update { it.copy(isBusy = true, isLoading = false, statusText = text) }
    }

    // Any update that touches an existing or new assistant message marks the run active and no
    // longer awaiting the first reply, and drops any retry notice.
    fun upsertAssistantMessage(messageId: String, parts: List<MessagePart>) {
        uiState.update { current ->
            val existingIndex = current.messages.indexOfFirst { it.id == messageId }
            val messages = current.messages
            // A deleted message is not appended again; one the server refused to delete is back
            // from the reload and still updates.
            if (existingIndex < 0 && messageId in deletedMessageIds) return@update current
            if (existingIndex < 0) {
                // The echo of a local user bubble is matched by its joined text against the last
                // user message with no server id yet. For example, a local "hi" and a server
                // message m7 with text "hi": the bubble takes the id m7 and m7 is recorded as a
                // user message. Blank text is never matched, and the echo's parts are not applied.
                val partsText = parts.filterIsInstance<TextPart>().joinToString("") { it.text }
                // An echo of a locally added user message takes over the server id instead of being added again.
                val userIndex = messages.indexOfLast { it.isUser && it.id !in messageRoles && it.text == partsText }
                if (!partsText.isBlank() && userIndex >= 0) {
                    val updated = messages.toMutableList()
                    updated[userIndex] = updated[userIndex].copy(id = messageId)
                    messageRoles[messageId] = "user"
                    current.copy(messages = updated)
                } else {
                    current.copy(
                        messages = messages + ChatMessage(
                            id = messageId,
                            isUser = false,
                            parts = parts,
                            isStreaming = true,
                        ),
                        isRunning = true,
                        awaitingResponse = false,
                        retry = null,
                    )
                }
            } else {
                val existing = messages[existingIndex]
                val updated = messages.toMutableList()
                // Parts are replaced as a whole, and only non-user messages are marked streaming.
                updated[existingIndex] = existing.copy(parts = parts, isStreaming = !existing.isUser)
                current.copy(
                    messages = updated,
                    isRunning = true,
                    awaitingResponse = false,
                    retry = null,
                )
            }
        }
    }

    override fun onCleared() {
        // The other coroutines end with viewModelScope; the polling job is cancelled here as well.
        pollJob?.cancel()
    }

    fun addAttachmentPreview(attachment: PromptAttachment, preview: Bitmap) {
        uiState.update {
            it.copy(
                attachments = it.attachments + attachment,
                imagePreviews = it.imagePreviews + preview,
            )
        }
    }

    // Starts one diagnosis only when a turn is running, none is in flight, and 150 s passed since
    // the last activity. diagnoseStalledRun repeats that check after its requests, and the flag is
    // re-armed in finally.
    fun maybeRefreshStaleSession() {
        val client = connection ?: return
        val state = uiState.value
        val currentSessionId = state.sessionId ?: return
        if (state.isRunning && !retryScheduled) {
            val elapsed = currentTime() - lastPollTime
            if (elapsed < 150_000L) return
            retryScheduled = true
            retryAt = currentTime()
            viewModelScope.launch {
                try {
                    diagnoseStalledRun(client, currentSessionId, elapsed)
                } finally {
                    retryScheduled = false
                }
            }
        }
    }

    fun onSessionDismissed(id: String) {
        // Lets a later completion of this session be handled again.
        abortedSessions.remove(id)
    }

    // The held list is emptied before dispatch, so nothing is sent twice. The first held prompt is
    // sent now and the rest go behind what is already in outboundQueue, one per completed turn.
    // For example, held [A, B, C] with outbound [X] sends A and leaves [X, B, C].
    fun releaseHeldPrompts() {
        val pending = queuedPrompts.value
        if (pending.isEmpty()) return
        queuedPrompts.value = emptyList()
        uiState.update { it.copy(pendingPromptTexts = emptyList(), hasPendingPrompts = false) }
        outboundQueue.update { it + pending.drop(1) }
        dispatchQueued(pending.first())
    }

    // Sends at most one prompt per call; the next waits for the following completeSession.
    fun dequeueNext() {
        val queued = outboundQueue.value
        if (queued.isEmpty()) return
        outboundQueue.value = queued.drop(1)
        dispatchQueued(queued.first())
    }

    // Skipped for a session whose abort was confirmed, so its queue does not advance here.
    // Streaming ids are snapshotted before the cache is cleared, so those messages survive the
    // reload merge. queuedTexts is read before dequeueNext removes the head, so the bubble just
    // dispatched is kept through that merge too. dequeueNext runs without waiting for the
    // transcript reload.
    fun completeSession(sessionId: String) {
        if (abortedSessions.contains(sessionId)) return
        val streamedIds = messageCache.keys.toSet()
        messageCache.clear()
        uiState.update { state ->
            state.copy(
                messages = state.messages.map { if (it.isStreaming) it.copy(isStreaming = false) else it },
                isRunning = false,
                awaitingResponse = false,
            )
        }
        loadSessionDetails(sessionId)
        val client = connection
        if (client != null) {
            val queuedTexts = collectQueuedTexts()
            viewModelScope.launch {
                runCatching { client.messages(sessionId) }
                    .onSuccess { messages ->
                        uiState.update { current ->
                            current.copy(
                                messages = ChatUtils.mergeMessages(
                                    messages.mapNotNull { toUiMessage(it) },
                                    current.messages,
                                    retainIds = streamedIds,
                                    retainUserTexts = queuedTexts,
                                )
                            )
                        }
                    }
            }
        }
        onSessionCreated()
        dequeueNext()
    }

    // Leaves no session open. The generation bump stops a pending applyStagedPrompt from applying
    // to the session that was closed.
    fun resetSession() {
        messageCache.clear()
        messageRoles.clear()
        processedIds.clear()
        handledIds.clear()
        abortedSessions.clear()
        outboundQueue.value = emptyList()
        queuedPrompts.value = emptyList()
        uiState.update {
            it.copy(
                sessionId = null,
                generation = it.generation + 1L,
                draftSystemPrompt = null,
                sessionTitle = "",
                session = null,
                messages = emptyList(),
                permissions = emptyList(),
                pendingQuestions = emptyList(),
                isRunning = false,
                isBusy = false,
                isLoading = false,
                awaitingResponse = false,
                statusText = "",
                imagePreviews = emptyList(),
                sessionDirectory = null,
                contextTokensUsed = 0L,
                errorMessage = null,
                pendingPromptTexts = emptyList(),
                hasPendingPrompts = false,
            )
        }
    }

    /** Keeps the composer's [text] as the shown session's draft (DraftAndPathLambda reads it back). */
    fun saveDraft(text: String) {
        // Without an open session there is nothing to key the draft by, so it is not saved.
        val sessionId = uiState.value.sessionId ?: return
        attachmentStore?.saveDraft(sessionId, Draft(text))
    }

    // A blank id closes the session. Switching to another session drops its queues, held prompts
    // and aborted set, and takes the running flags from isSessionRunning. Reselecting the shown
    // session keeps the queues and running flags but still clears the transcript and reloads
    // everything. Details load only if none were passed in, and the transcript and context usage
    // load in sequence in one coroutine.
    fun selectSession(sessionId: String, title: String, session: SessionInfo?) {
        val connectionRef = connection ?: return
        if (sessionId.isBlank()) {
            resetSession()
            return
        }
        val sessionChanged = uiState.value.sessionId != sessionId
        val storedRunning = sessionChanged && isSessionRunning(sessionId)
        if (sessionChanged) {
            abortedSessions.clear()
            outboundQueue.value = emptyList()
            queuedPrompts.value = emptyList()
            uiState.update { it.copy(pendingPromptTexts = emptyList(), hasPendingPrompts = false) }
        }
        uiState.update { it.copy(generation = it.generation + 1L, draftSystemPrompt = null) }
        messageCache.clear()
        messageRoles.clear()
        processedIds.clear()
        handledIds.clear()
        uiState.update { current ->
            current.copy(
                sessionId = sessionId,
                sessionTitle = title,
                session = session,
                messages = emptyList(),
                permissions = emptyList(),
                pendingQuestions = emptyList(),
                isRunning = if (sessionChanged) storedRunning else current.isRunning,
                isLoadingSession = true,
                awaitingResponse = if (sessionChanged) storedRunning else current.awaitingResponse,
                sessionDirectory = null,
                retry = null,
                errorMessage = null,
            )
        }
        // A session already running elsewhere starts a fresh stall timer instead of being
        // diagnosed at once.
        if (storedRunning) {
            markActivity()
        }
        if (session == null) {
            viewModelScope.launch {
                runCatching { connectionRef.session(sessionId) }
                    .onSuccess { details ->
                        if (uiState.value.sessionId == sessionId) {
                            uiState.update { it.copy(session = details) }
                        }
                    }
            }
        }
        loadSessionStatus(sessionId)
        viewModelScope.launch {
            // Loads the transcript, takes the model the session used last and ends the loading indicator.
            with(MessageLoadContinuation(this@SessionViewModel, connectionRef, sessionId)) { invoke() }
            with(ContextUsageContinuation(this@SessionViewModel, connectionRef, sessionId)) { invoke() }
        }
    }

    // Texts of outboundQueue only; prompts held before history loads are not included.
    fun collectQueuedTexts(): LinkedHashSet<String> =
        outboundQueue.value.mapTo(LinkedHashSet()) { it.text }

    // Called on each sign of progress; it also clears a shown stall diagnosis, since the run is no
    // longer stalled.
    fun markActivity() {
        lastPollTime = currentTime()
        if (uiState.value.runDiagnosis != null) {
            uiState.update { it.copy(runDiagnosis = null) }
        }
    }

    // Details and context usage load in two independent coroutines, and details for a session no
    // longer shown are dropped.
    fun loadSessionDetails(sessionId: String) {
        val currentConnection = connection ?: return
        viewModelScope.launch {
            runCatching { currentConnection.session(sessionId) }
                .onSuccess { details ->
                    if (uiState.value.sessionId == sessionId) {
                        uiState.update { it.copy(session = details) }
                    }
                }
        }
        viewModelScope.launch { with(ContextUsageContinuation(this@SessionViewModel, currentConnection, sessionId)) { invoke() } }
    }

    /**
     * Compacts the session before a prompt once its context is nearly full: 90% of the selected
     * model's window (e.g. 90,000 of 100,000 tokens). A failed summary, or no model chosen or
     * window known, is ignored and the prompt is still sent.
     */
    private suspend fun compactIfNearlyFull(client: AssistantRepository, sessionId: String) {
        val state = uiState.value
        val providerId = state.selectedProviderId ?: return
        val modelId = state.selectedModelId ?: return
        // Without a known token count there is nothing to compare against, so compaction is
        // skipped.
        if (state.contextTokensUsed <= 0L) return
        val window = runCatching { client.providers() }.getOrNull()
            ?.all?.firstOrNull { it.id == providerId }?.models?.get(modelId)?.limit?.context ?: 0L
        // The threshold is inclusive; for example, 45,000 of a 50,000 window is exactly 0.9 and
        // compacts.
        if (window <= 0L || state.contextTokensUsed.toDouble() / window < 0.9) return
        runCatching { client.summarizeSession(sessionId, providerId, modelId) }
        // Reloads the session details and context usage after the summary attempt, whether or not
        // it succeeded.
        loadSessionDetails(sessionId)
    }

    // autoStartOverride, when set, wins over wasForeground. With no fast tier for the chosen model,
    // fast mode is unavailable and off.
    fun refreshFastModeState() {
        // Fast mode can be on only while a fast tier exists; the override or wasForeground then
        // decides.
        val available = fastTier != null
        uiState.update {
            val enabled = available && (autoStartOverride ?: wasForeground)
            it.copy(fastModeAvailable = available, fastModeEnabled = enabled)
        }
    }

    /** The fast mode picked for this chat (null follows the default); a definite choice goes to the runtime too. */
    fun setFastMode(enabled: Boolean?) {
        autoStartOverride = enabled
        if (enabled != null) onCodexFastModeChanged(enabled)
        refreshFastModeState()
    }

    /** The service tier a prompt asks for: the model's fast tier once fast mode is picked, "default" once it is turned off, else the model's own. */
    private fun serviceTier(): String? = fastTier?.let { tier ->
        when (autoStartOverride) {
            null -> null
            true -> tier
            false -> "default"
        }
    }

    // Completes the run only when the server says the session is idle while the UI still shows it
    // running and still shows that session. Failed requests change nothing.
    fun loadSessionStatus(sessionId: String) {
        val currentConnection = connection ?: return
        viewModelScope.launch {
            runCatching { currentConnection.isSessionBusy(sessionId) }
                .onSuccess { busy ->
                    val state = uiState.value
                    if (!busy && state.sessionId == sessionId && state.isRunning) {
                        completeSession(sessionId)
                    }
                }
        }
    }

    /** The event stream failed: the reason is kept for the stall diagnosis, and collection ends. */
    fun handleEventsError(error: Throwable) {
        // The description is kept for the stall diagnosis.
        streamError = ErrorText.describe(error, "Event stream closed")
    }

    companion object {
        /**
         * Give code outside the instance access to the private syncMessages and isTurnCompleted.
         */
        suspend fun syncMessages(viewModel: SessionViewModel, connection: AssistantRepository): Boolean =
            viewModel.syncMessages(connection)

        /** Whether the turn sent while [knownIds] were shown has an answer that completed. */
        fun isLastTurnCompleted(viewModel: SessionViewModel, messages: List<OpenCodeMessage>, knownIds: Set<String?>): Boolean =
            viewModel.isTurnCompleted(messages, knownIds)
    }
}
