/*
 * Works out the agent mode from shared AgentState, and only in plain agent mode reads the status
 * file's JSON "state" field; a leftover "user" value is rewritten to "agent".
 */
package app.navigation

import app.chat.StringRes
import app.webview.AgentMode
import app.webview.AgentState
import org.json.JSONObject
import java.io.File

internal class BrowserStatusReset(
    private val statusFile: File,
) {
    suspend fun execute() {
            val currentMode =
                when {
                    // A pending file beats agent visibility, so a handoff is chosen even while the
                    // agent is visible.
                    AgentState.pendingFileState.value != null -> AgentMode.AGENT_HANDOFF
                    AgentState.agentVisibleState.value -> AgentMode.USER_TAKEOVER
                    else -> AgentMode.AGENT
                }
            if (currentMode == AgentMode.AGENT) {
                val currentState =
                    runCatching {
                        if (!statusFile.isFile) return@runCatching null
                        val content = statusFile.readText()
                        val json = JSONObject(content)
                        val state = json.optString("state").takeUnless { it.isBlank() }
                        state
                    }.getOrNull()
                // A user takeover left in the file is handed back to the agent.
                if (currentState == "user") {
                    StringRes.writeState(statusFile, "agent")
                }
            }
    }
}
