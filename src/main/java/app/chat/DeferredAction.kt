/*
 * Packs one of several UI callbacks into a no-argument function object made of four untyped slots
 * and an integer kind, which invoke uses to cast the slots back to their real types. Each
 * secondary constructor fixes a kind and puts its arguments into the slots in its own order, so
 * what a slot holds depends on the kind. Kinds 0 to 7 run side effects and return Unit. Any other
 * kind builds and returns a SessionStarter.
 */
package app.chat

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.core.ApplicationCallback
import app.files.copyReplacing
import app.files.deleteTree
import app.files.validateLayout
import app.files.validateTree
import app.main.restartSession
import app.agent.status.AgentId
import app.model.ServerConfig
import app.model.Workspace
import app.screens.AgentSetupState
import app.screens.DetectedAgentStatus
import app.screens.NavigationOptions
import app.screens.RuntimeLocation
import app.screens.moveDirectory
import app.session.ContextStateTask
import app.session.LeaveAction
import app.session.ScrollToMatchTask
import app.session.SessionStarter
import app.session.WorkspaceListState
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/** A deferred action; [kind] selects which one runs when invoked. */
class DeferredAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : () -> Any? {
    /**
     * Builds kind 2 and reorders the arguments so the leave action goes in first and the pending
     * state in fourth.
     */
    constructor(
        onDismiss: Function0<*>,
        leaveAction: LeaveAction,
        onLeave: Function0<*>,
        pendingState: MutableState<*>,
    ) : this(leaveAction, onLeave, onDismiss, pendingState, 2)

    constructor(
        onConfirm: Function2<*, *, *>,
        setupState: AgentSetupState,
        selectedAgents: MutableState<*>,
        flag: MutableState<*>,
    ) : this(setupState, selectedAgents, flag, onConfirm, 1)

    constructor(
        scope: CoroutineScope,
        onResult: Function2<*, *, *>,
        state: MutableState<*>,
        context: Context,
    ) : this(context, scope, state, onResult, 4)

    /**
     * Builds kind 7, with the scope in second and the controller in third, the order in which
     * invoke reads them.
     */
    constructor(
        application: AndCodeApplication,
        controller: D0.h1_2,
        scope: CoroutineScope,
        hostState: O.X1_2,
    ) : this(application, scope, controller, hostState, 7)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val context = first as Context
                // If the clipboard service is missing or reading it fails, the clip is null
                // instead of an exception being thrown. The clip is read at once, before the task
                // is launched.
                val clip = runCatching {
                    (context.getSystemService("clipboard") as? ClipboardManager)?.primaryClip
                }.getOrNull()
                (second as CoroutineScope).launch(
                    block = ClipboardPasteTask(clip, context, third as Function0<*>, fourth as Function2<*, *, *>, null),
                )
                return Unit
            }
            1 -> {
                val status = (first as AgentSetupState).status
                val detected = status as? DetectedAgentStatus
                // A detected status that carries a detail replaces the user's selection with one
                // fixed agent; otherwise the selected set from state is used.
                val agents = if (detected?.detail != null) {
                    setOf(AgentId.ANTIGRAVITY)
                } else {
                    (second as MutableState<*>).value as Set<*>
                }
                val enabled = (third as MutableState<*>).value as Boolean
                (fourth as (Set<*>, Boolean) -> Any?).invoke(agents, enabled)
                return Unit
            }
            2 -> {
                (fourth as MutableState<Any?>).value = null
                (third as () -> Any?).invoke()
                // The pending state is cleared and the dismiss callback runs for every leave
                // action; onLeave runs only for LEAVE_SCREEN.
                if (first as LeaveAction == LeaveAction.LEAVE_SCREEN) {
                    (second as () -> Any?).invoke()
                }
                return Unit
            }
            3 -> {
                val indices = first as List<*>
                // An empty match list does nothing, which also keeps the modulo below from
                // dividing by zero.
                if (indices.isNotEmpty()) {
                    val position = third as MutableIntState
                    // Moves to the next match and wraps around: with 3 matches and position 2, the
                    // new position is (2 + 1) % 3 = 0.
                    position.intValue = (position.intValue + 1) % indices.size
                    val target = (indices[position.intValue] as Number).toInt()
                    (second as CoroutineScope).launch(block = ScrollToMatchTask(fourth as z.s_2, target, null))
                }
                return Unit
            }
            4 -> {
                (second as CoroutineScope).launch(
                    block = ContextStateTask(fourth as Function2<*, *, *>, third as MutableState<*>, first as Context, null),
                )
                return Unit
            }
            5 -> {
                // Swaps the staged runtime into place, keeping the previous one for rollback.
                val location = fourth as RuntimeLocation
                val move: (File, File) -> Any? = ::moveDirectory
                val active = first as File
                val staging = second as File
                val rollback = third as File
                require(staging.isDirectory) { "Runtime staging environment is missing" }
                validateLayout(active, staging, rollback)
                // Any leftover rollback tree is cleared so that the current runtime can be moved
                // there.
                deleteTree(rollback)
                validateTree(staging)
                // movedToRollback records whether the old runtime now sits in rollback.
                // activeReplaced starts true and becomes false only if one of the two moves
                // throws, so any later failure counts as having installed the new runtime.
                var movedToRollback = false
                var activeReplaced = true
                try {
                    try {
                        if (active.exists()) {
                            move(active, rollback)
                            movedToRollback = true
                        }
                        move(staging, active)
                    } catch (e: Throwable) {
                        activeReplaced = false
                        throw e
                    }
                    // If copying the metadata fails, the catch below deletes the newly installed
                    // active tree and moves the rollback copy back into place.
                    copyReplacing(File(active, "metadata.json"), File(location.directory, "metadata.json"))
                    deleteTree(rollback)
                    return Unit
                } catch (error: Throwable) {
                    // Cleanup failures are added as suppressed exceptions, so the original error
                    // is still the one rethrown.
                    if (activeReplaced && active.exists()) {
                        runCatching { deleteTree(active) }.exceptionOrNull()?.let { error.addSuppressed(it) }
                    }
                    // Restoring happens only when active is absent. For example, if the first move
                    // succeeded and the second threw, active is missing and the old runtime is
                    // moved back.
                    if (movedToRollback && rollback.exists() && !active.exists()) {
                        runCatching { move(rollback, active) }.exceptionOrNull()?.let { error.addSuppressed(it) }
                    }
                    throw error
                }
            }
            6 -> {
                val uiState = second as State<ChatUiState>
                // The selected directory wins; the default directory is used only when nothing is
                // selected.
                val path = uiState.value.selectedDirectory ?: uiState.value.defaultDirectory
                var workspace: Workspace? = null
                if (path != null) {
                    workspace = (third as State<WorkspaceListState>).value.workspaces.firstOrNull { it.path == path }
                    if (workspace == null) {
                        // A path with no known workspace gets one named after its last segment.
                        // /work/proj/ trims to /work/proj and gives proj, while / trims to an
                        // empty string, which is blank, so the name falls back to the full path.
                        val trimmed = path.trimEnd('/')
                        val lastSegment = trimmed.substringAfterLast('/', trimmed)
                        val name = if (lastSegment.isBlank()) path else lastSegment
                        workspace = Workspace(path, name, path)
                    }
                }
                val navController = first as NavController
                // The workspace is stored in state before navigating to the detail route; with no
                // directory at all, the workspaces route opens instead.
                if (workspace != null) {
                    (fourth as MutableState<Workspace?>).value = workspace
                    navController.navigate("workspace-detail", NavigationOptions(27))
                } else {
                    navController.navigate("workspaces", NavigationOptions(28))
                }
                return Unit
            }
            7 -> {
                (first as AndCodeApplication).services().refresh()
                restartSession(third as D0.h1_2, second as CoroutineScope, fourth as O.X1_2)
                return Unit
            }
            else -> {
                // Every kind not matched above lands here, and it is the only branch that returns
                // something other than Unit.
                val (providerId, modelId) = second as Pair<String, String>
                val config = first as ServerConfig
                var directory: String? = null
                // The workspace supplier is asked only for workspace-scoped configs; otherwise
                // directory stays null.
                if (config.options().workspaceScoped) {
                    val workspace = (third as () -> Workspace?).invoke()
                    if (workspace != null) {
                        directory = workspace.path
                    }
                }
                val application = fourth as AndCodeApplication
                val callback = ApplicationCallback(application, 1)
                return SessionStarter(config, providerId, modelId, directory, callback)
            }
        }
    }
}
