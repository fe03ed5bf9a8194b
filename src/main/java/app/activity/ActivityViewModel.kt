package app.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** What the sessions of every runtime are doing: running, finished but not read yet, and the sessions themselves. */
data class ActivityState(
    val runningSessionIds: Set<String> = emptySet(),
    val unreadSessionIds: Set<String> = emptySet(),
    val sessions: List<OpenCodeSession> = emptyList(),
)

/** The session monitor's activity joined with the sessions the runtimes list, for the shell. */
class ActivityViewModel(application: AndCodeApplication) : ViewModel() {
    private val activity: StateFlow<ActivityState> = combine(
        application.sessionTracker().uiState,
        application.providerStatusManager().runtimeSessions,
    ) { monitor, sessions ->
        ActivityState(monitor.activeSessionIds, monitor.completedSessionIds, sessions.map { it.session })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ActivityState())

    fun state(): StateFlow<ActivityState> = activity
}
