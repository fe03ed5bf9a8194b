package app.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.chat.ChatUiState
import com.dalvaro.andcode.AndCodeApplication
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs while the drawer is shown or its sessions change: hides the keyboard and refreshes the
 * pull-request state of the visible sessions (see [PullRequestRefresher]).
 */
class DrawerSessionEffect(
    private val drawerState: DrawerState,
    private val keyboardController: SoftwareKeyboardController?,
    private val application: AndCodeApplication,
    private val sessions: List<Any?>,
    private val chatState: State<ChatUiState>,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PullRequestRefresher(drawerState, keyboardController, application, sessions, chatState).refresh()
    }
}

/** Runs when the route or the chat changes: marks the open chat viewed (see [SessionViewMarker]). */
class RouteSessionEffect(
    private val route: String?,
    private val application: AndCodeApplication,
    private val chatState: State<ChatUiState>,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SessionViewMarker(route ?: "", application, chatState).execute()
    }
}
