/*
 * Sends a two-argument callback to one of four handlers, chosen by the constructor's kind, and
 * casts receiver, context and both arguments to the types that branch expects. Kind 0 forwards two
 * strings and then sets a boolean state to false. Kind 1 moves a session id between the activity
 * store's running, unread, finished and failed sets and saves the store. Kind 2 starts one agent
 * runtime for a set of agent ids. Any other kind saves wake-word settings and runs a follow-up
 * callback. If the argument types do not match the kind, a cast exception is thrown.
 */
package app.settings3

import app.agent.status.AgentId
import app.runtime.RuntimeUtils
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.update

// Shared two-argument callback; [kind] selects which handler runs.
internal class ServerInfoActions(private val receiver: Any, private val kind: Int, private val context: Any) : (Any?, Any?) -> Unit {
    override operator fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                (receiver as (String, String) -> Unit).invoke(p1 as String, p2 as String)
                (context as MutableState<Boolean>).value = false
            }
            1 -> {
                val app = receiver as AndCodeApplication
                val selectedSession = context as MutableState<String?>
                val id = p1 as String
                val running = p2 as Boolean
                if (running) {
                    val store = app.sessionActivity()
                    // Blank ids are ignored entirely, so nothing is changed or saved for them.
                    if (!id.isBlank()) {
                        // The pending entry is removed under the store's lock, separately from the
                        // state flow's atomic update below.
                        synchronized(store.lock) {
                            store.pendingSessions.remove(id)
                        }
                        store.clearSession(id)
                        // Starting a session adds it to running and removes it from unread,
                        // finished and failed, so a restart clears its previous outcome.
                        store.state.update {
                            it.copy(
                                runningSessions = it.runningSessions + id,
                                unreadSessions = it.unreadSessions - id,
                                finishedSessions = it.finishedSessions - id,
                                failedSessions = it.failedSessions - id
                            )
                        }
                        store.save()
                    }
                } else {
                    val store = app.sessionActivity()
                    // A session that is not currently shown is marked unread when it finishes.
                    val unread = selectedSession.value != id
                    if (!id.isBlank()) {
                        // Example: session "a" finishes while "b" is selected, so "a" leaves
                        // running and joins finished and unread; the failed set is not touched
                        // here.
                        store.state.update {
                            it.copy(
                                runningSessions = it.runningSessions - id,
                                unreadSessions = if (unread) it.unreadSessions + id else it.unreadSessions - id,
                                finishedSessions = it.finishedSessions + id
                            )
                        }
                        store.save()
                    }
                }
            }
            2 -> {
                val setId = p1 as Set<AgentId>
                val enabled = p2 as Boolean
                val containsOpenCode = AgentId.OPEN_CODE in setId
                val viewModel = receiver as WorkspaceViewModel
                // Only the first match runs, in the order OPEN_CODE, ANTIGRAVITY, CODEX,
                // CLAUDE_CODE; for example, {CODEX, CLAUDE_CODE} starts only the Codex runtime and
                // leaves auto-refresh alone.
                if (containsOpenCode) {
                    RuntimeUtils.startRuntimeService(
                        context as AndCodeApplication,
                        "com.example.andcode.local.INSTALL_AND_START",
                        setId,
                        enabled
                    )
                } else {
                    val containsAntigravity = AgentId.ANTIGRAVITY in setId
                    val app = context as AndCodeApplication
                    if (containsAntigravity) app.antigravityRuntime().installAndStart(setId, enabled)
                    else if (AgentId.CODEX in setId) app.codexRuntime().installAndStart(setId, enabled)
                    else if (AgentId.CLAUDE_CODE in setId) viewModel.setAutoRefresh(enabled)
                }
            }
            else -> {
                val phrase = p1 as String
                val sensitivity = p2 as Float
                val preferences = (receiver as SessionController).preferences
                preferences.setWakeWordPhrase(phrase)
                preferences.setWakeWordSensitivity(sensitivity)
                (context as () -> Unit).invoke()
            }
        }
    }
}
