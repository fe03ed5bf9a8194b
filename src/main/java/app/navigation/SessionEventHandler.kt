package app.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.agent.status.SessionClient
import androidx.navigation.NavHostController
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SessionEventHandler(
    private val navigator: NavHostController,
    private val sessionLoader: DrawerState,
    private val scope: CoroutineScope,
    private val selectedSession: State<SessionClient?>,
    private val sessionState: MutableState<Pair<String, String?>?>,
    private val application: AndCodeApplication,
) : (String, String, String?) -> Unit {
    override fun invoke(
        id: String,
        title: String,
        agentId: String?,
    ) {
        // The drawer is closed in a launched coroutine, while the chat opens synchronously in this call. agentId
        // may be null and is passed on unchanged.
        scope.launch { sessionLoader.close() }
        openSession(application, navigator, selectedSession, sessionState, id, title, agentId)
    }
}
