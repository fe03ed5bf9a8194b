/*
 * Fills the shared schedules state from the session client. With no client, or when fetching
 * throws, the list is set to empty rather than keeping earlier data.
 */
package app.schedule2

import androidx.compose.runtime.MutableState
import app.agent.status.SessionClient
import schedule.Schedule

internal class SchedulesLoader(
    private val sessionClient: SessionClient?,
    private val schedulesState: MutableState<List<Schedule>>,
) {
    suspend fun load() {
        val client = sessionClient ?: run {
            schedulesState.value = emptyList()
            return
        }
        schedulesState.value = runCatching { client.getSchedules() }.getOrDefault(emptyList())
    }
}
