/*
 * Keeps the chat runtime's local UI state and merges it with the service's install state, session
 * prompt ids, prompt entries and current prompt and options into one eagerly shared StateFlow. The
 * first init starts a sync task through launchIfIdle. The second init copies sign-in state and
 * rate limits into the local state. setItemStatus assigns a prompt either as the global selection
 * or to a single session.
 */
package app.runtime

import app.session4.StringResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** Combines runtime, session and prompt state into a single UI state. */
class ChatViewModel internal constructor(
    val service: ClaudeCodeService,
    private val commandRunner: CommandRunner,
    private val settings: McpConfigWriter,
    val scope: CoroutineScope,
    internal val api: StoreUpdater,
    private val xui: StringResources,
) {
    /**
     * The view model's own part of the state; combinedState merges it with the service flows
     * below.
     */
    internal val state = MutableStateFlow(ClaudeCodeUiState())
    /**
     * Starts collecting in scope when the object is built and shows a default state until every
     * source has emitted once, because combine waits for a first value from each source.
     */
    val combinedState: StateFlow<ClaudeCodeUiState> = combine(
        state,
        service.installState,
        service.sessionPromptIds,
        service.prompts.entries,
        combine(service.prompts.current, service.options, SelectionPairFactory),
        ClaudeUiStateCombiner,
    ).stateIn(scope, SharingStarted.Eagerly, ClaudeCodeUiState())

    var syncJob: Job? = null

    init {
        launchIfIdle()
    }

    fun launchIfIdle() {
        // While the previous sync is still active, repeated refresh calls return here without
        // starting a second one.
        if (syncJob?.isActive == true) return
        syncJob = scope.launch(block = SyncTask(this))
    }

    internal fun setStatus(status: InstallState) {
        // Replaces only the install field and keeps the rest of the state.
        state.value = state.value.copy(install = status)
    }

    internal suspend fun checkForUpdates() {
        // Suspends the caller until the task finishes on the IO dispatcher.
        withContext(Dispatchers.IO, CheckForUpdatesTask(this))
    }

    fun setItemStatus(promptId: String?, sessionId: String?) {
        val prompts = service.prompts
        // Without a session the prompt becomes the global selection and is persisted; with a
        // session only that session's entry changes.
        if (sessionId == null) {
            prompts.selectedId.value = promptId
            prompts.persist()
        } else {
            val sessionMap = service.sessionMap
            // An unknown session id changes nothing and sends no notification; a prompt id that
            // prompts.find cannot resolve is stored as null.
            sessionMap[sessionId]?.let { value ->
                sessionMap[sessionId] = value.copy(
                    promptId = promptId?.takeIf { id -> prompts.find(id) != null },
                )
                service.notifySessionsChanged()
            }
        }
    }
    /** The settings screens' state. */
    val uiState: StateFlow<ClaudeCodeUiState> get() = combinedState

    /** The install or update running now, at most one. */
    @Volatile
    var installJob: Job? = null

    internal val host: ClaudeCodeService get() = service

    internal val storage: CommandRunner get() = commandRunner

    fun refresh() = launchIfIdle()

    init {
        // The sign-in's progress and result show in the settings state.
        scope.launch {
            // Any auth state other than SignedInAccount clears signedInAccount to null.
            service.loginSession.state.collect { auth ->
                state.value = state.value.copy(auth = auth, signedInAccount = (auth as? SignedInAccount)?.account)
            }
        }
        // Claude's subscription usage, as its chats' runs report it.
        scope.launch {
            // update applies the copy atomically, unlike the plain read-then-write assignment
            // above.
            commandRunner.rateLimit.collect { limit -> state.update { it.copy(rateLimit = limit) } }
        }
    }
    companion object {
        /** Shows [step] as the install state of [model]. */
        @JvmStatic
        fun emitStep(model: ChatViewModel, step: InstallState) = model.setStatus(step)
    }
}
