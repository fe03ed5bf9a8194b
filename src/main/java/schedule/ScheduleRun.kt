package schedule

import kotlinx.serialization.Serializable
import java.util.UUID

/** One run of a schedule: the session it opened and how it ended. */
@Serializable
data class ScheduleRun(
    val id: String = UUID.randomUUID().toString(),
    val scheduleId: String,
    val sessionId: String,
    val runtimeId: String,
    val startedAt: Long = System.currentTimeMillis(),
    val finishedAtEpochMs: Long? = null,
    val status: RunStatus = RunStatus.RUNNING,
    val error: String? = null,
) {
    val isRunning: Boolean get() = status == RunStatus.RUNNING

    fun isInProgress(): Boolean = status == RunStatus.PENDING || status == RunStatus.RUNNING
}
