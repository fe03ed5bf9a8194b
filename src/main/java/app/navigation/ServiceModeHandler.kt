package app.navigation

import androidx.compose.runtime.State
import app.chat.ChatUiState
import app.runtime.AgentMode
import com.dalvaro.andcode.AndCodeApplication

/**
 * Applies the Antigravity permission mode picked on its settings screen (kind 0) or in the setup
 * wizard (kind 1). [chatState] names the chat session the choice also applies to; without a
 * session only the default mode changes.
 */
class ServiceModeHandler(
    private val application: AndCodeApplication,
    private val chatState: State<ChatUiState>,
    val kind: Int,
) : (AgentMode) -> Unit {
    override fun invoke(mode: AgentMode) {
        application.antigravity().setMode(mode, chatState.value.sessionId)
    }
}
