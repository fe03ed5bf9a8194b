package app.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.chat.ChatUiState
import app.pullrequest.PullRequestStatusRepository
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
        // While the gate is closed, nothing changes, not even the poller.
        if (!sessionLoader.isOpen) {
            return
        }

        pullRequestPoller?.hide()

        val notificationController = application.pullRequestStatusRepository
        // The reload happens under the shared lock. Without a source, the current statuses stay as
        // they are.
        synchronized(PullRequestStatusRepository.lock) {
            notificationController.source?.let { service ->
                notificationController.statuses.value = service.loadStatuses()
            }
        }
        // Runs outside the lock on whatever statuses are held after the reload.
        notificationController.refresh(notificationController.statuses.value.values.toList())

        val repository = application.sessionPullRequestDiscovery
        val sessionsSnapshot = sessions
        val selectedSessionId = currentSession.value.sessionId
        val job = repository.job
        // Cancelling the old job first keeps a single discovery job referenced by the repository.
        job?.cancel(null)

        // The session list and selected id are fixed now, so later changes do not affect this run.
        val discoveryTask = SessionIterationCoroutine(sessionsSnapshot, repository, selectedSessionId)

        repository.job = repository.scope.launch {
            discoveryTask.execute()
        }
    }
}
