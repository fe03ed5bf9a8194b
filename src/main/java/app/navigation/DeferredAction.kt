/*
 * Packs many zero-argument actions into one class: the integer kind chosen at construction selects
 * a branch in invoke, and the untyped target and context fields are cast to what that branch
 * needs. Branches finish onboarding, clear crash state, request microphone permission, navigate,
 * forward to stored callbacks or build view models. Kind 7 and the final branch return the new
 * object, and the rest return Unit.
 */
package app.navigation

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.diagnostics.CrashReporter
import app.assistant.actions.RouteUrlCodec
import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import app.ui.FileBrowserViewModel as SessionViewModel
import app.ui.DiscoveryRepository as TerminalViewModel
import com.dalvaro.andcode.AndCodeApplication

internal class DeferredAction : () -> Any? {
    private val kind: Int
    private val target: Any?
    private val context: Any?

    constructor(kind: Int, target: NavHostController, context: Any?) {
        this.kind = kind
        this.target = target
        this.context = context
    }

    constructor(context: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.context = context
        this.target = target
    }

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val application = context as AndCodeApplication
            // The flag is saved through apply() before navigating, and NavigationAction2 kind 0
            // pops everything up to and including the start destination, so back does not return
            // to earlier screens.
            application.appPreferences().prefs.edit().putBoolean("onboarding_completed", true).apply()
            val controller = target as NavHostController
            controller.navigate("chat", NavigationAction2(controller, 0))
        }
        1 -> {
            val context = context as Context
            // Deleting the log file is best effort; failures are ignored.
            runCatching {
                CrashReporter.getCrashFile(context).delete()
            }
            @Suppress("UNCHECKED_CAST")
            val state = target as MutableState<Any?>
            // The state is cleared even when the delete failed.
            state.value = null
            Unit
        }
        2 -> {
            @Suppress("UNCHECKED_CAST")
            val pendingGrant = target as MutableState<Boolean?>
            // The pending flag is set before the request is launched, so it is already true when
            // the result arrives.
            pendingGrant.value = true
            @Suppress("UNCHECKED_CAST")
            val manager = context as ActivityResultLauncher<String>
            manager.launch(
                "android.permission.RECORD_AUDIO"
            )
        }
        3 -> {
            @Suppress("UNCHECKED_CAST")
            val state = context as MutableState<Any?>
            state.value = null
            val controller = target as NavHostController
            controller.navigate(
                RouteUrlCodec.urlRoute(
                ""
            ), ActionDispatcher(2)::invoke)
        }
        4 -> {
            @Suppress("UNCHECKED_CAST")
            val callback = context as (DrawerAgent) -> Unit
            callback.invoke(target as DrawerAgent)
            Unit
        }
        5 -> {
            @Suppress("UNCHECKED_CAST")
            val callback = context as (WorkspaceRef) -> Unit
            callback.invoke(target as WorkspaceRef)
            Unit
        }
        6 -> {
            val session = target as DrawerRecentSession
            @Suppress("UNCHECKED_CAST")
            val callback = context as (Set<String>, Boolean) -> Unit
            // Passes a one-element set and the inverse of the current pin state, so a pinned
            // session is unpinned and an unpinned one is pinned.
            callback.invoke(setOf(session.id), !session.isPinned)
            Unit
        }
        7 -> SessionViewModel(
            context as SessionClient,
            target as WorkspaceRef
        )
        8 -> {
            val controller = target as NavHostController
            val session = context as WorkspaceRef
            val workingDir = session.path
            // A null or blank path gives the bare "terminal" route; any other path is appended as
            // an encoded directory query parameter.
            val route = if (workingDir != null && !workingDir.isBlank()) {
                "terminal?directory=${RouteUrlCodec.encode(workingDir)}"
            } else {
                "terminal"
            }
            controller.navigate(route)
        }
        else -> {
            val application = context as AndCodeApplication
            val manager = application.terminalSessions
            TerminalViewModel(
                manager,
                application.terminalConfig(),
                target as String
            )
        }
    }
}
