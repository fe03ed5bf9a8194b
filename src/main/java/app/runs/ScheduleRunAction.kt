package app.runs

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalvaro.andcode.AndCodeApplication
import schedule.Schedule
import schedule.ScheduleRun

/**
 * Opens the chat of a run of [schedule]: its runtime is selected, unless it already is (the
 * [clientState] holds the selected connection), and the run's session is handed to the chat route
 * through [pendingSessionOpen].
 */
class ScheduleRunAction(
    private val schedule: Schedule,
    private val application: AndCodeApplication,
    private val navController: NavHostController,
    private val clientState: MutableState<*>,
    private val pendingSessionOpen: MutableState<*>,
    val kind: Int,
) : (ScheduleRun) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(run: ScheduleRun) {
        if (run.scheduleId != schedule.id) return
        val selected = clientState.value as app.agent.status.SessionClient?
        if (selected?.id != run.runtimeId) application.connections().selectConnection(run.runtimeId)
        (pendingSessionOpen as MutableState<Pair<String, String?>?>).value = Pair(run.sessionId, null)
        navController.navigate("chat") { launchSingleTop = true }
    }
}
