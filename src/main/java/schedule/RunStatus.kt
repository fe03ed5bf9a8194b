package schedule

import kotlinx.serialization.Serializable

@Serializable
enum class RunStatus {
    PENDING,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED,
    TIMED_OUT,
}
