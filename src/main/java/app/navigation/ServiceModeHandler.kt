package app.navigation

import androidx.compose.runtime.State
import app.runtime.AgentMode
import com.dalvaro.andcode.AndCodeApplication

/**
 * Applies the Antigravity permission mode picked on its settings screen (kind 0) or in the setup
 * wizard (kind 1). [sessionId] holds the chat session the choice also applies to; while it holds
 * null only the default mode changes.
 */
class ServiceModeHandler(
    private val application: AndCodeApplication,
    private val sessionId: State<String?>,
    val kind: Int,
) : (AgentMode) -> Unit {
    override fun invoke(mode: AgentMode) {
        application.antigravity().setMode(mode, sessionId.value)
    }
}
