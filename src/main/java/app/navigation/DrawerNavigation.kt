package app.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import app.agent.status.AssistantRepository
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Closes the drawer; the closing animation suspends, so it runs in [scope]. */
internal fun launchRefresh(scope: CoroutineScope, drawerState: DrawerState) {
    scope.launch { drawerState.close() }
}

/**
 * Opens chat [sessionId] picked in the drawer: selects the runtime that holds it when that is not
 * the active one, marks it viewed, hands the chat route its id and [title] (the id when the title is
 * blank) and shows the chat without stacking a second copy of it.
 */
internal fun openChat(
    application: AndCodeApplication,
    navigator: NavHostController,
    selectedSession: State<AssistantRepository?>,
    sessionState: MutableState<Pair<String, String>?>,
    sessionId: String,
    title: String,
    runtimeId: String?,
) {
    if (runtimeId != null && runtimeId != selectedSession.value?.id()) {
        application.runtimeSelection().select(runtimeId)
    }
    application.sessionViews().markViewed(sessionId)
    sessionState.value = Pair(sessionId, title.takeUnless { it.isBlank() } ?: sessionId)
    navigator.navigate("chat") { launchSingleTop = true }
}
