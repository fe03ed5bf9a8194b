/*
 * Copies the session id into chatIdState only when targetSessionType is "chat" and an id exists;
 * in every other case the state is set to null.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.chat.ChatUiState

internal class ChatIdSelector(
    private val chatIdState: MutableState<String?>,
    private val sessionState: State<ChatUiState>,
    private val targetSessionType: String,
) {
    suspend fun execute() {
        val id = sessionState.value.sessionId
        chatIdState.value = if (id != null && targetSessionType == "chat") id else null
    }
}
