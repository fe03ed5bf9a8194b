package app.chat

import androidx.lifecycle.viewModelScope
import app.agent.status.SessionClient
import app.pullrequest.PullRequestStatusRepository
import app.session4.fetchPullRequestStatus
import com.dalvaro.andcode.core.api.PullRequestRef
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// The chat screen's actions on its view model, built on the jobs of this package.

/** Checks the connection (up to 30 s) and then loads the history, which releases held prompts. */
fun SessionViewModel.connect() {
    viewModelScope.launch { HealthPollLoop(this@connect).run(this) }
}

/**
 * Sends [text] to the shown session. With none selected, a session is created first in the chosen
 * workspace; a failed creation shows the error and keeps the text unsent. [shown]: the text is
 * already in the transcript (a prompt held until the history loaded).
 */
fun SessionViewModel.send(text: String, shown: Boolean = false) {
    val client = connection
    if (uiState.value.sessionId != null || client == null) {
        sendMessage(text, shown)
        return
    }
    viewModelScope.launch {
        runCatching { client.createSession(uiState.value.selectedWorkspacePath.orEmpty()) }
            .onSuccess { session ->
                uiState.update {
                    it.copy(sessionId = session.id, sessionTitle = session.title, session = session, sessionDirectory = session.directory)
                }
                onSessionCreated()
                sendMessage(text, shown)
            }
            .onFailure { reportError(it) }
    }
}

/** While the sent turn runs, its transcript is also fetched every 3 s, in case the event stream misses it (sendMessage starts it for each prompt it sends). */
internal fun SessionViewModel.followRun() {
    val client = connection ?: return
    val sessionId = uiState.value.sessionId ?: return
    val knownIds = uiState.value.messages.map { it.id }.toSet()
    viewModelScope.launch { MessageSyncCoroutine(this@followRun, sessionId, client, knownIds, kotlin.jvm.internal.Ref.BooleanRef()).run() }
}

/**
 * Sends the answers picked for the pending question [requestId]. A question left without an
 * answer marks the card instead, and nothing is sent.
 */
fun SessionViewModel.submitAnswers(requestId: String) {
    val client = connection ?: return
    val entry = uiState.value.pendingQuestions.firstOrNull { it.request.id == requestId } ?: return
    val answers = entry.request.questions.mapIndexed { index, prompt ->
        app.runtime.CompositeOutput.normalizeQuestionAnswers(prompt, entry.selectedAnswers.getOrElse(index) { emptyList() }, prompt.multiple)
    }
    val update = { change: (PendingQuestionUi) -> PendingQuestionUi ->
        uiState.update { state -> state.copy(pendingQuestions = state.pendingQuestions.map { if (it.request.id == requestId) change(it) else it }) }
    }
    if (answers.any { it.isEmpty() }) {
        update { it.copy(error = "Answer required") }
        return
    }
    update { it.copy(isSubmitting = true, error = null) }
    viewModelScope.launch { syncAnswer(client, requestId, answers, this@submitAnswers, entry) }
}

/** Turns the question down on the server; its card leaves at once. */
fun SessionViewModel.cancelQuestion(requestId: String) {
    val entry = uiState.value.pendingQuestions.firstOrNull { it.request.id == requestId } ?: return
    uiState.update { state -> state.copy(pendingQuestions = state.pendingQuestions.filter { it.request.id != requestId }) }
    val client = connection ?: return
    viewModelScope.launch { cancelQuestion(client, requestId, this@cancelQuestion, entry) }
}

/** Hides the question here only; the server keeps waiting for it. */
fun SessionViewModel.dismissQuestion(requestId: String) {
    autoRejectedQuestionIds.add(requestId)
    uiState.update { state -> state.copy(pendingQuestions = state.pendingQuestions.filter { it.request.id != requestId }) }
}

/** Shows the files a patch changed: loading first, then the session's diff or "unavailable". */
fun SessionViewModel.openPatch(patch: PatchPart) {
    uiState.update { it.copy(patchDiff = LoadingPart(patch.id, patch.files)) }
    val client = connection
    val sessionId = uiState.value.sessionId
    if (client == null || sessionId == null) {
        uiState.update { it.copy(patchDiff = UnavailablePart(patch.id, patch.files)) }
        return
    }
    viewModelScope.launch { loadPatchDiff(this@openPatch, client, sessionId, uiState.value.sessionDirectory, patch) }
}

/** Stops the running turn of the shown session. */
fun SessionViewModel.abort() {
    val client = connection ?: return
    val sessionId = uiState.value.sessionId ?: return
    uiState.update { state -> state.copy(messages = state.messages.map { if (it.isStreaming) it.copy(isStreaming = false) else it }) }
    viewModelScope.launch { AbortSessionJob(this@abort, sessionId, client).run() }
}

/**
 * Takes back the last user message and everything after it: they leave the transcript and the
 * server, and the message's text becomes the composer's edit draft. Nothing happens while a turn
 * runs or when the backend can't edit messages.
 */
fun SessionViewModel.editLastUserMessage() {
    val client = connection ?: return
    val state = uiState.value
    val sessionId = state.sessionId ?: return
    if (state.isWorking || (client as? SessionClient)?.capabilities?.editMessages == false) return
    val index = state.messages.indexOfLast { it.isUser }
    if (index < 0) return
    val removed = state.messages.subList(index, state.messages.size).toList()
    val removedIds = removed.map { it.id }.toSet()
    uiState.update { current -> current.copy(messages = current.messages.filter { it.id !in removedIds }, editDraft = removed.first().text) }
    viewModelScope.launch { deleteMessages(removed, client, sessionId, this@editLastUserMessage) }
}

/** The composer took the edit draft. */
fun SessionViewModel.consumeEditDraft() = uiState.update { it.copy(editDraft = null) }

fun SessionViewModel.dismissPatchDiff() = uiState.update { it.copy(patchDiff = null) }

/** Diagnoses the stalled run again now, instead of at the next 30 s check. */
fun SessionViewModel.recheckStall() {
    val client = connection ?: return
    val sessionId = uiState.value.sessionId ?: return
    retryScheduled = true
    viewModelScope.launch(block = sendMessageCoroutine(this, client, sessionId, currentTime() - lastPollTime))
}

/** Deletes one message of the shown session, here and on the server. */
fun SessionViewModel.deleteMessage(messageId: String) {
    val client = connection ?: return
    val sessionId = uiState.value.sessionId ?: return
    val message = uiState.value.messages.firstOrNull { it.id == messageId } ?: return
    deletedMessageIds += messageId
    uiState.update { state -> state.copy(messages = state.messages.filter { it.id != messageId }) }
    viewModelScope.launch { deleteMessages(listOf(message), client, sessionId, this@deleteMessage) }
}

/** The model the next prompts use; its variant choice starts over. */
fun SessionViewModel.selectModel(providerId: String, modelId: String) =
    uiState.update { it.copy(selectedProviderId = providerId, selectedModelId = modelId, selectedVariant = null) }

fun SessionViewModel.selectAgent(name: String) = uiState.update { it.copy(selectedAgentId = name) }

/** A question card's pick: an option label toggles (or picks) it, other text is the typed answer. */
fun SessionViewModel.selectAnswer(requestId: String, questionIndex: Int, answer: String) {
    app.dispatch.CallbackAdapter(3, this)(requestId, questionIndex, answer)
}

/** A permission card's answer; [remember] keeps it for the rest of the session. */
fun SessionViewModel.respondPermission(requestId: String, mode: app.agent.status.PermissionMode, remember: Boolean) {
    app.dispatch.CallbackAdapter(4, this)(requestId, mode, remember)
}

private val PULL_REQUEST_URL = Regex("""https://github\.com/([\w.-]+)/([\w.-]+)/pull/(\d+)""")

/**
 * Follows the pull requests the transcript names into the chips: the last five GitHub pull request
 * links of text and tool output, each once, with the state [statuses] knows. One never asked about
 * is fetched once; the drawer's refresher keeps the known ones current.
 */
fun SessionViewModel.followPullRequests(statuses: PullRequestStatusRepository) {
    viewModelScope.launch {
        combine(uiState.map { it.messages }.distinctUntilChanged(), statuses.statuses) { messages, known ->
            val refs = LinkedHashSet<PullRequestRef>()
            for (part in messages.flatMap { it.parts }) {
                val text = (part as? TextPart)?.text ?: (part as? ToolPart)?.output ?: continue
                PULL_REQUEST_URL.findAll(text).forEach { refs += PullRequestRef(it.groupValues[1], it.groupValues[2], it.groupValues[3].toInt()) }
            }
            refs.toList().takeLast(5).map { ChatPullRequest(it, known[it.key]) }
        }.collect { pullRequests ->
            uiState.update { it.copy(pullRequests = pullRequests) }
            for (pr in pullRequests) {
                val key = pr.reference.key
                if (pr.status == null && !statuses.statusTimes.containsKey(key) && statuses.pending.add(key)) {
                    launch { runCatching { statuses.fetchPullRequestStatus(pr.reference) } }
                }
            }
        }
    }
}

/** The chat's auto-accept switch follows the stored setting; while on, permissions are answered "once" as they come. */
fun SessionViewModel.followAutoAccept(enabled: Flow<Boolean>) {
    viewModelScope.launch { enabled.collect { on -> uiState.update { it.copy(autoAcceptPermissions = on) } } }
}
