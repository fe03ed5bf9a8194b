/*
 * A single Action0 whose invoke() runs one of six behaviours chosen by kind: launching a
 * queue-limit check, sending a draft, sending text and refreshing the server, starting a sandboxed
 * process, building a SessionViewModel, or resetting the chat. Each constructor stores its
 * arguments in five untyped fields and sets kind, and invoke() casts those fields back to the
 * types that kind expects. Because each field means something different per kind, a kind paired
 * with the wrong arguments fails with ClassCastException only when invoke() runs.
 */
package app.chat

import functions.Action0
import functions.Callback1
import ui.RefreshTrigger
import ui.StateHolder
import uistate.MutableState
import uistate.ValueState
import scopes.AppContext
import andcode.support.StringUtils
import app.agent.status.SessionClient
import app.coroutines2.CoroutineLauncher
import app.coroutines2.TaskScope
import app.navigation.AppBoundAction
import app.navigation.AppSuspendTask
import app.navigation.launchChatRefresh
import app.nav.AppStore
import app.runtime.DispatchLambda
import app.runtime.InstalledRuntime
import app.runtime.RuntimeCommands
import app.runtime.SessionManager
import app.settings2.AgentSettings
import app.settings2.DraftStore
import app.settings3.AppStateAction
import app.settings3.ServerRefreshContinuation
import app.shared.AppBoundFunction
import app.shared.MappedFlow
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import editor.commands.EditorCommand
import flows.FlowOps
import result.UnitValue
import queue.Limits
import android.content.Context
import java.io.File

// Bundles several small actions; `kind` selects which one invoke() runs.
class TaskAction : Action0 {

    /**
     * Values 0 to 4 each pick their own branch, and any other value falls through to the reset
     * branch.
     */
    val kind: Int
    /**
     * Untyped slots whose meaning depends on kind; the typed constructors fix that meaning, while
     * the general constructor leaves it to the caller.
     */
    val ctx: Any?
    val scope: Any?
    val state: Any?
    val owner: Any?
    val extra: Any?

    constructor(ctx: Callback1, scope: AppContext, state: MutableState<*>, owner: StateHolder, extra: String) {
        // Kind 2 reads state's value as the text to send and extra as the key passed to the server
        // refresh.
        kind = 2
        this.ctx = ctx
        this.scope = scope
        this.state = state
        this.owner = owner
        this.extra = extra
    }

    /**
     * Kind 5 has no branch of its own, so invoke() runs the else branch for it.
     */
    constructor(ctx: SessionViewModel, owner: AppStore, scope: TaskScope, extra: RefreshTrigger, state: MutableState<*>) {
        kind = 5
        this.ctx = ctx
        this.owner = owner
        this.scope = scope
        this.extra = extra
        this.state = state
    }

    constructor(scope: AndCodeApplication, ctx: Context, owner: MutableState<*>, extra: MutableState<*>, state: MutableState<*>) {
        kind = 4
        this.scope = scope
        this.ctx = ctx
        this.owner = owner
        this.extra = extra
        this.state = state
    }

    /**
     * Only constructor that can produce kinds 0 and 3; for kind 3, scope must be a SessionManager,
     * state an InstalledRuntime, ctx the command list, owner the stderr log File and extra the
     * process key.
     */
    constructor(state: Any?, scope: Any?, ctx: List<*>, owner: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.state = state
        this.scope = scope
        this.ctx = ctx
        this.owner = owner
        this.extra = extra
    }

    constructor(scope: String, owner: ChatUiState, ctx: Callback1, state: MutableState<*>, extra: MutableState<*>) {
        kind = 1
        this.scope = scope
        this.owner = owner
        this.ctx = ctx
        this.state = state
        this.extra = extra
    }

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                (state as MutableState<Any?>).value = true
                // The flag is set to true before the launch, so it is already visible when the
                // QueueLimitEnforcer coroutine starts.
                CoroutineLauncher.launch(scope as TaskScope, null, null,
                    QueueLimitEnforcer(ctx as List<*>, owner as ChatUiState, extra as Limits, null), 3)
                return UnitValue
            }
            1 -> {
                val s = scope as String
                // Sends when there is text or at least one attachment; a draft of "  " with no
                // attachments does nothing, leaving the editor and flag unchanged.
                if (!StringUtils.isBlank(s) || !(owner as ChatUiState).attachments.isEmpty()) {
                    (ctx as Callback1).invoke(s)
                    (state as MutableState<Any?>).value = EditorCommand(6, "", 0L)
                    (extra as MutableState<Any?>).value = false
                }
                return UnitValue
            }
            2 -> {
                // The state value must be a String, and it is delivered to ctx before the refresh
                // coroutine is launched.
                val value = (state as MutableState<*>).value as String
                (ctx as Callback1).invoke(value)
                val b = owner as StateHolder
                val s = extra as String
                CoroutineLauncher.launch(scope as TaskScope, null, null,
                    ServerRefreshContinuation(b, s, null), 3)
                return UnitValue
            }
            3 -> {
                // Starts the sandboxed process and records it under its key.
                val s0 = scope as SessionManager
                // mkdirs() makes sure the workspace exists; its result is ignored, so a directory
                // that already exists is fine.
                val workspaceDir = File(s0.dataDir, "workspace").apply { mkdirs() }
                val workDir = workspaceDir.absolutePath
                val installedRuntime = state as InstalledRuntime
                val prootArgs = RuntimeCommands.buildSandboxCommand(
                    installedRuntime,
                    workDir,
                    ctx as List<String>,
                    false,
                )
                // The process runs in dataDir while the sandbox is given the workspace path, and
                // stderr is appended to the log file so earlier output is kept.
                val childProcess = ProcessBuilder(prootArgs)
                    .directory(s0.dataDir)
                    .redirectError(ProcessBuilder.Redirect.appendTo(owner as File))
                // The environment is filled before start(), so the child inherits it; let()
                // discards the map and yields the started Process.
                val proot = childProcess.environment().apply {
                    val prootTmp = File(s0.dataDir, "proot-tmp").also { it.mkdirs() }
                    putAll(
                        RuntimeCommands.buildEnvironment(
                            installedRuntime,
                            prootTmp,
                            s0.githubToken(),
                        )
                    )
                }.let { childProcess.start() }
                val processes = s0.processes
                // The started Process is recorded under the caller's key and also returned.
                processes.put(extra as String, proot)
                return proot
            }
            4 -> {
                // owner must hold a SessionClient, extra must hold AgentSettings, and state is
                // handed to AppStateAction.
                val client = (owner as ValueState<*>).value as SessionClient
                val application = scope as AndCodeApplication
                val tracker = application.sessionTracker()
                // Bound method references capture the tracker, canceller, CLI and settings store
                // as they are at this call.
                val permissionResolver = application.sessionTracker()::resolvePermission
                val questionCanceller = application.notificationCanceller()::cancelQuestion
                val sessionRefresher = application.cli()::refreshSessionsOnly
                val fastModeSetter = application.settingsStore()::setCodexFastMode
                // The fast-mode preference and model are read once here and passed as plain
                // values.
                val fastMode = application.preferences().codexFastMode()
                val model = ((extra as ValueState<*>).value as AgentSettings).model
                val context = ctx as Context
                val draftStore = DraftStore(context.applicationContext)
                val replyTracker = application.sessionTracker()
                val pullRequestStatusRepository = application.pullRequestStatusRepository
                val uiStateFlow = FlowOps.distinct(MappedFlow(application.sessionTracker().uiState, 6))
                // Both queue-full messages are resolved from ctx's resources at construction time.
                val queueFullLimit = context.getString(R.string.chat_queue_full_limit)
                val queueFullShort = context.getString(R.string.chat_queue_full_short)
                return SessionViewModel(
                    client,
                    tracker.events,
                    permissionResolver,
                    questionCanceller,
                    sessionRefresher,
                    AppBoundAction(application, 0),
                    AppStateAction(application, 1, state as MutableState<*>),
                    AppBoundFunction(application, 3),
                    draftStore,
                    true,
                    replyTracker.permissionReplies,
                    pullRequestStatusRepository,
                    true,
                    uiStateFlow,
                    AppSuspendTask(application, null),
                    queueFullLimit,
                    queueFullShort,
                    fastModeSetter,
                    fastMode,
                    model,
                    AppBoundFunction(application, 4),
                )
            }
            else -> {
                // Reset starts a chat refresh, clears state, resets the session and then registers
                // a "chat" handler with the store.
                launchChatRefresh(
                    scope as TaskScope,
                    extra as RefreshTrigger,
                )
                (state as MutableState<Any?>).value = null
                // resetStandaloneChatSession() runs before setSessionIdIfEmpty(null), so the id
                // check sees the state after the reset.
                val chat = ctx as SessionViewModel
                chat.resetStandaloneChatSession()
                chat.setSessionIdIfEmpty(null)
                (owner as AppStore).register("chat", DispatchLambda(21))
                return UnitValue
            }
        }
    }
}
