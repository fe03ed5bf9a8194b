/*
 * Routes many unrelated bound callbacks through one function-reference type. Each instance carries
 * a caseId, and invoke casts the bound receiver and the single argument to the types that case
 * expects, then runs that case's logic. The cases cover queueing actions, directional focus search
 * for a SessionManager and for a view embedded in a FocusHost, hardware key input for a
 * SessionController, runtime commands, cancelling notifications, settings and view-model updates,
 * and parsing a server listing line. A caseId paired with the wrong receiver or argument type
 * fails with a ClassCastException at its first cast. Cases with no result of their own return
 * Unit.
 */
package app.dispatch

import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.agent.status.AgentId
import app.agent.status.ConnectionManager
import app.agent.status.PermissionMode
import app.alert.ApiRequest
import app.alert.FocusResult
import app.alert.ResponseHandler
import app.coroutines2.CoroutineBuilders
import app.coroutines2.CoroutineLauncher
import app.editing.EditorValue
import app.editing.StringKeyAction
import app.functions.Action
import app.geometry.ViewTraversal
import app.input.ActionInvoker
import app.input.SessionController
import app.interop.FocusHost
import app.interop.FocusInterop
import app.keys.KeyFilter
import app.keys.KeyHandlerRequest
import app.layout.TextEquals
import app.nodes.NodeOwners
import app.permission.NotificationCanceller
import app.runtime.CommandExecutor
import app.runtime.LocalRuntimeToolDefinition
import app.runtime.RuntimeCommands
import app.runtime.SocketProbe
import app.selection.KeyState
import app.settings2.SettingsStore
import app.settings3.AgentSetupViewModel
import app.settings3.ProviderAuthUiState
import app.settings3.ProviderAuthViewModel
import app.settings3.ProviderAuthViewModel2
import app.settings3.ProviderListViewModel
import app.settings3.ServerInfoUiState
import app.settings3.UiHelpers
import app.ui.WorkspaceViewModel
import app.voice.AssistantVoiceSession
import app.voice.PermissionReplyCoroutine
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref

/**
 * The constructor arguments other than caseId go straight to FunctionReferenceImpl. caseId alone
 * picks which branch of invoke runs, so it must match the receiver that was bound.
 */
class CallSiteAdapter(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseId: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * Each branch reads the bound object through receiver and treats arg as its one input. The
     * return type is Any? because the branches return Unit, Boolean, FocusResult, McpServer? or
     * whatever the delegated call returns.
     */
    override fun invoke(arg: Any?): Any? =
        when (caseId) {
            0 -> {
                val action = arg as Action
                val queue = (receiver as SessionManager).queue
                // This check keeps the queue free of duplicates, so invoking twice with an equal
                // action enqueues it only once.
                if (!queue.contains(action)) {
                    queue.add(action)
                }
                Unit
            }
            1 -> {
                val direction = (arg as ApiRequest).value
                val m = receiver as SessionManager
                var moved = false
                // Direction values 7 and 8 skip the search entirely, so moved stays false for
                // them.
                if (!ApiRequest.isEqual(direction, 7) && !ApiRequest.isEqual(direction, 8)) {
                    // Any other value that toViewDirection cannot map throws an
                    // IllegalStateException here, before any focus change.
                    val viewDirection: Int = ResponseHandler.toViewDirection(direction) ?: error("Invalid focus direction")
                    val focusedRect = m.focusedBounds()?.let { ViewTraversal.toRect(it) }
                    val finder = FocusFinder.getInstance()
                    val next =
                        if (focusedRect == null) {
                            finder.findNextFocus(m, m.findFocus(), viewDirection)
                        } else {
                            finder.findNextFocusFromRect(m, focusedRect, viewDirection)
                        }
                    if (next != null) {
                        // The result is true only when a next view exists and accepts focus.
                        // Otherwise it stays false.
                        moved = ResponseHandler.requestViewFocus(next, viewDirection, focusedRect)
                    }
                }
                moved
            }
            2 -> {
                val key = (arg as KeyHandlerRequest).nativeEvent
                val c = receiver as SessionController
                var handled = true
                val stringAction: StringKeyAction?
                if (key.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(key.unicodeChar)) {
                    val deadKeys = c.deadKeys
                    val unicodeChar = key.unicodeChar
                    val codePoint: Int?
                    if ((KeyCharacterMap.COMBINING_ACCENT and unicodeChar) != 0) {
                        // a dead key: keep the accent for the next key press
                        deadKeys.pendingAccent = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        codePoint = null
                    } else {
                        val accent = deadKeys.pendingAccent
                        if (accent != null) {
                            deadKeys.pendingAccent = null
                            // The stored accent is used once and then cleared. For example, a
                            // pending acute accent followed by e yields é. If getDeadChar returns
                            // 0 because there is no combination, the plain character is typed and
                            // the accent is dropped.
                            codePoint = KeyCharacterMap.getDeadChar(accent, unicodeChar).takeIf { it != 0 } ?: unicodeChar
                        } else {
                            codePoint = unicodeChar
                        }
                    }
                    stringAction =
                        if (codePoint != null) {
                            StringKeyAction(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                        } else {
                            null
                        }
                } else {
                    stringAction = null
                }
                val callbackState = c.callbackState
                val editable = c.editable
                var result = false
                if (stringAction != null) {
                    // On a field that is not editable, typed text is not applied and the branch
                    // returns false. This lets the event continue to other handlers.
                    if (editable) {
                        c.applyEdits(UiHelpers.listOfCommand(stringAction))
                        callbackState.pending = null
                    } else {
                        handled = false
                    }
                    result = handled
                } else if (UiHelpers.isSameType(KeyFilter.typeOf(key), 2)) {
                    // A command of 0 means the key has no mapping, so result stays false.
                    val command = c.keyMapping.commandFor(key)
                    if (command != 0) {
                        // the second group of commands runs only when the field is editable
                        val needsEditable =
                            when (command) {
                                in 1..17, in 26..43 -> false
                                in 18..25, in 44..48 -> true
                                else -> throw NullPointerException()
                            }
                        if (!needsEditable || editable) {
                            // lock starts at true and is handed to ActionInvoker. Whatever it
                            // holds after the call becomes this branch's result.
                            val lock = Ref.BooleanRef()
                            lock.element = true
                            val invoker = ActionInvoker(command, c, lock)
                            val layout = c.state.layoutResult()
                            val value = c.value
                            val mapping = c.mapping
                            // The command works on a KeyState built from a snapshot of the current
                            // value, mapping, layout and callback state. Changes are then compared
                            // against the original value.
                            val keyState = KeyState(value, mapping, layout, callbackState)
                            invoker.invoke(keyState)
                            // onValueChange fires only when the selection or the text actually
                            // changed. The session is marked dirty either way once a command has
                            // run.
                            if (!TextEquals.isEqual(keyState.selection, value.selection) || keyState.text != value.text) {
                                val selection = keyState.selection
                                c.onValueChange.invoke(EditorValue.copyOf(value, keyState.text, selection, 4))
                            }
                            c.session?.dirty = true
                            result = lock.element
                        }
                    }
                }
                result
            }
            3 -> {
                val t = arg as LocalRuntimeToolDefinition
                val executor = receiver as CommandExecutor
                // The tool's command runs with the executor's own defaults, and the executor's
                // return value is passed back unchanged.
                executor.execute(t.command, executor.defaults)
            }
            4 -> {
                val pkg = arg as String
                val canceller = receiver as NotificationCanceller
                // Masking with 0xfffff keeps the low 20 bits, which also clears the sign of a
                // negative hash. The id therefore falls in 1,000,000..2,048,575. For example, "a"
                // hashes to 97 and gives 1,000,097. cancel only matches a notification posted with
                // a null tag and this same id.
                val id = (pkg.hashCode() and 0xfffff) + 1_000_000
                canceller.notifications.manager.cancel(null, id)
                Unit
            }
            5 -> SocketProbe.probe((arg as Number).toInt())
            6 -> {
                (receiver as CoroutineLauncher).cancelWith(arg as Throwable)
                Unit
            }
            7 -> SocketProbe.probe((arg as Number).toInt())
            8 -> {
                (receiver as SettingsStore).setCodexFastMode(arg as Boolean?)
                Unit
            }
            9 -> {
                val m = arg as PermissionMode
                val vm = receiver as AssistantVoiceSession
                val client = vm.client
                // Nothing happens without a client or a pending permission request. When both
                // exist, the reply runs in a coroutine launched on the session's scope.
                if (client != null) {
                    val request = vm.pendingPermission.value as PermissionRequest?
                    if (request != null) {
                        val reply = PermissionReplyCoroutine(client, request, m, vm, null)
                        CoroutineBuilders.launch(vm.scope, null, null, reply, 3)
                    }
                }
                Unit
            }
            10 -> {
                val direction = (arg as ApiRequest).value
                val host = receiver as FocusHost
                val view = FocusInterop.embeddedView(host)
                val hostFocusResult =
                    if (!view.isFocused && !view.hasFocus()) {
                        val focusOwner = (NodeOwners.requireOwner(host) as SessionManager).focusOwner
                        val hostView = NodeOwners.requireOwner(host) as View
                        if (ResponseHandler.requestViewFocus(view, ResponseHandler.toViewDirection(direction), FocusInterop.focusedRect(focusOwner, hostView, view))) {
                            FocusResult.DEFAULT
                        } else {
                            FocusResult.CANCEL
                        }
                    } else {
                        FocusResult.DEFAULT
                    }
                hostFocusResult
            }
            11 -> {
                val direction = (arg as ApiRequest).value
                val host = receiver as FocusHost
                val view = FocusInterop.embeddedView(host)
                // Focus leaving the host: if the embedded view holds no focus, the default
                // handling applies.
                if (!view.hasFocus()) {
                    FocusResult.DEFAULT
                } else {
                    val focusOwner = (NodeOwners.requireOwner(host) as SessionManager).focusOwner
                    val hostView = NodeOwners.requireOwner(host) as View
                    // A plain View has no children to search, so focus goes back to the host view.
                    // If the host refuses focus, check throws an IllegalStateException.
                    if (view !is ViewGroup) {
                        check(hostView.requestFocus()) { "host view did not take focus" }
                        FocusResult.DEFAULT
                    } else {
                        val rect = FocusInterop.focusedRect(focusOwner, hostView, view)
                        // An unmappable direction falls back to 130 instead of throwing, unlike
                        // the search in case 1.
                        val viewDirection = ResponseHandler.toViewDirection(direction) ?: 130
                        val finder = FocusFinder.getInstance()
                        val lastFocused = host.lastFocusedChild
                        val next =
                            if (lastFocused != null) {
                                finder.findNextFocus(hostView as ViewGroup, lastFocused, viewDirection)
                            } else {
                                finder.findNextFocusFromRect(hostView as ViewGroup, rect, viewDirection)
                            }
                        // Only a candidate inside the embedded view takes focus, and CANCEL is
                        // returned. Any other outcome hands focus back to the host and returns
                        // DEFAULT.
                        if (next != null && FocusInterop.containsDescendant(view, next)) {
                            next.requestFocus(viewDirection, rect)
                            FocusResult.CANCEL
                        } else {
                            check(hostView.requestFocus()) { "host view did not take focus" }
                            FocusResult.DEFAULT
                        }
                    }
                }
            }
            12 -> {
                val s = arg as String
                val vm = receiver as AgentSetupViewModel
                // compare-and-set loop: retry until no concurrent update intervened
                do {
                    val flow = vm.uiState
                    val current = flow.value
                    val updated = ServerInfoUiState.copyOf(current as ServerInfoUiState, null, false, null, false, s, null, null, false, false, null, null, false, 8175)
                } while (!flow.compareAndSet(current, updated))
                Unit
            }
            13 -> {
                val s = arg as String
                val vm = receiver as AgentSetupViewModel
                do {
                    val flow = vm.uiState
                    val current = flow.value
                    val updated = ServerInfoUiState.copyOf(current as ServerInfoUiState, null, false, null, false, null, s, null, false, false, null, null, false, 8159)
                } while (!flow.compareAndSet(current, updated))
                Unit
            }
            14 -> {
                val s = arg as String
                val vm = receiver as AgentSetupViewModel
                do {
                    val flow = vm.uiState
                    val current = flow.value
                    val updated = ServerInfoUiState.copyOf(current as ServerInfoUiState, null, false, null, false, null, null, s, false, false, null, null, false, 8127)
                } while (!flow.compareAndSet(current, updated))
                Unit
            }
            15 -> {
                val s = arg as String
                val vm = receiver as AgentSetupViewModel
                do {
                    val flow = vm.uiState
                    val current = flow.value
                    val updated = ServerInfoUiState.copyOf(current as ServerInfoUiState, null, false, null, false, null, null, null, false, false, null, s, false, 7167)
                } while (!flow.compareAndSet(current, updated))
                Unit
            }
            16 -> (receiver as ConnectionManager).connect(arg as AgentId)
            17 -> {
                val s = arg as String
                val vm = receiver as ProviderAuthViewModel
                do {
                    val flow = vm.uiState
                    val current = flow.value
                    val updated = ProviderAuthUiState.copyOf(current as ProviderAuthUiState, null, null, null, null, false, null, s, false, false, false, 959)
                } while (!flow.compareAndSet(current, updated))
                Unit
            }
            18 -> RuntimeCommands.lookup(arg as String)
            19 -> {
                // a listing line: "name: command-or-url (...) - description"
                val raw = arg as String
                // lastIndexOf splits at the final " - ", so the command part may contain " - " but
                // the description cannot. A separator at index 0 is ignored, and the whole string
                // is then treated as the line.
                val separator = raw.lastIndexOf(" - ")
                val line = if (separator > 0) raw.take(separator) else raw
                var server: McpServer? = null
                val description = if (separator > 0) raw.drop(separator + 3).trim() else null
                // A line with no ": " after a non-empty name, or one whose command part is empty
                // after trimming, yields null.
                val colon = line.indexOf(": ").takeIf { it > 0 }
                if (colon != null) {
                    val name = line.take(colon).trim()
                    val commandString = line.drop(colon + 2).trim()
                    if (commandString.isNotEmpty()) {
                        // Only the text before " (" is tested for an http or https prefix. When
                        // the prefix matches, that text becomes the url and the server is remote.
                        val url =
                            commandString
                                .substringBefore(" (")
                                .takeIf { it.startsWith("http://") || it.startsWith("https://") }
                        val summary =
                            if (description != null) {
                                // Leading non-letter characters, such as a status symbol, are
                                // stripped from the description. If nothing is left, the full
                                // description is kept. For "fs: npx srv (stdio) - * ok" this gives
                                // name "fs", summary "ok", transport "local" and command "npx srv
                                // (stdio)", with the parenthetical kept.
                                description.dropWhile { !it.isLetter() }.trim().ifEmpty { description }
                            } else {
                                null
                            }
                        val transport = if (url != null) "remote" else "local"
                        val command = if (url == null) commandString else null
                        server = McpServer(name, summary, transport, command, url)
                    }
                }
                server
            }
            20 -> SocketProbe.probe((arg as Number).toInt())
            21 -> {
                val v = arg as Boolean
                (receiver as AndCodeApplication).flagState.updateState(null, v)
                Unit
            }
            22 -> {
                (receiver as WorkspaceViewModel).onTextInput(arg as String)
                Unit
            }
            23 -> {
                (receiver as ProviderListViewModel).onIndexSelected((arg as Number).toInt())
                Unit
            }
            24 -> {
                (receiver as ProviderListViewModel).onTextInput(arg as String)
                Unit
            }
            25 -> {
                (receiver as ProviderAuthViewModel2).onTextInput(arg as String)
                Unit
            }
            26 -> {
                (receiver as ProviderAuthViewModel2).onIndexSelected((arg as Number).toInt())
                Unit
            }
            27 -> {
                (receiver as WorkspaceViewModel).onTextInput(arg as String)
                Unit
            }
            28 -> {
                (receiver as ProviderAuthViewModel2).onSecondaryTextInput(arg as String)
                Unit
            }
            else -> {
                (receiver as ProviderAuthViewModel2).onTextSubmitted(arg as String)
                Unit
            }
        }
}
