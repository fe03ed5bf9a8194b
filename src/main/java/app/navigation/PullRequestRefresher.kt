/*
 * Acts only while the drawer is open: it hides the keyboard, refreshes pull request statuses from
 * the values the repository holds now, and restarts session pull request discovery. The previous
 * discovery job is cancelled first. A new SessionIterationCoroutine then runs in the discovery
 * repository's own scope, and its job is stored back so the next refresh can cancel it.
 */
package app.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.chat.ChatUiState
import app.session4.SessionIterationCoroutine
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.launch

internal class PullRequestRefresher(
    private val sessionLoader: DrawerState,
    private val pullRequestPoller: SoftwareKeyboardController?,
    private val application: AndCodeApplication,
    private val sessions: List<Any?>,
    private val currentSession: State<ChatUiState>,
) {
    suspend fun refresh() {
        if (!sessionLoader.isOpen) {
            return
        }

        pullRequestPoller?.hide()

        val notificationController = application.pullRequestStatusRepository
        // Runs on the statuses held now (nothing persists them, so there is nothing to reload).
        notificationController.refresh(notificationController.statuses.value.values.toList())

        val repository = application.sessionPullRequestDiscovery
        // The session list and selected id are captured before launch, so the task works on these
        // values.
        val sessionsSnapshot = sessions
        val selectedSessionId = currentSession.value.sessionId
        val job = repository.job
        job?.cancel(null)

        val discoveryTask = SessionIterationCoroutine(sessionsSnapshot, repository, selectedSessionId)

        repository.job = repository.scope.launch {
            discoveryTask.execute()
        }
    }
}
