package screenstate

import app.agent.status.SessionClient
import java.time.Instant
import schedule.Schedule
import schedule.ScheduleRun

/**
 * What the schedule list shows: each schedule with its runtime, latest run and next time, and
 * whether to ask for exact alarms, which keep schedules on time.
 */
data class ScheduleListState(
    val schedules: List<Schedule>,
    val runs: List<ScheduleRun>,
    val runtimes: List<SessionClient>,
    val nextRuns: Map<String, Instant?>,
    val showExactAlarmNotice: Boolean,
) {
    fun runtimeOf(schedule: Schedule): SessionClient? = runtimes.firstOrNull { it.id == schedule.runtimeId }

    /** Runs are stored newest first. */
    fun lastRunOf(schedule: Schedule): ScheduleRun? = runs.firstOrNull { it.scheduleId == schedule.id }
}
