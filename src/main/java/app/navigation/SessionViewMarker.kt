/*
 * Marks the current chat session as viewed only when sessionId equals "chat", the chat state has a
 * session id, and that session is not running.
 */
package app.navigation

import androidx.compose.runtime.State
import app.chat.ChatUiState
import com.dalvaro.andcode.AndCodeApplication

internal class SessionViewMarker(
    private val sessionId: String,
    private val application: AndCodeApplication,
    private val currentSession: State<ChatUiState>,
) {
    suspend fun execute() {
        val chatState = currentSession.value
        val chatSessionId = chatState.sessionId
        if (sessionId == "chat") {
            if (chatSessionId != null) {
                if (!chatState.isRunning) {
                    application.sessionViews().markViewed(chatSessionId)
                }
            }
        }
    }
}
