/*
 * Opens a pending chat deep link. It runs onBeforeOpen, switches runtime if needed, marks the
 * session viewed, stores its id and title, and navigates to "chat". With no pending link, nothing
 * happens.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.agent.status.SessionClient
import androidx.navigation.NavHostController
import com.dalvaro.andcode.AndCodeApplication

internal class SessionOpener(
    private val pendingSession: ChatDeepLink?,
    private val onBeforeOpen: () -> Unit,
    private val application: AndCodeApplication,
    private val navigator: NavHostController,
    private val selectedSession: State<SessionClient?>,
    private val sessionState: MutableState<Pair<String, String?>?>,
) {
    suspend fun open() {
        val chat = pendingSession ?: return
        onBeforeOpen()
        val sessions =
            application.runtimeRegistry().sessions.value
        val session =
            sessions.firstOrNull { it.session.id == chat.sessionId }
        // The link's runtime id takes precedence over the registry session's; if both are null, no
        // selection is made.
        val runtimeId =
            chat.runtimeId
                ?: session?.runtimeId
        if (runtimeId != null && runtimeId != selectedSession.value?.id) {
            application.runtimeSelection().select(runtimeId)
        }
        application.sessionViews().markViewed(chat.sessionId)
        // The title falls back to the session id when the session is unknown or its title is
        // blank.
        sessionState.value =
            Pair(
                chat.sessionId,
                session?.session?.title?.takeUnless { it.isBlank() } ?: chat.sessionId,
            )
        navigator.navigate("chat") { launchSingleTop = true }
    }
}
