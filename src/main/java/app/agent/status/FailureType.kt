package app.agent.status

/** Why a file operation of an agent failed. */
enum class FailureType {
    OUTSIDE_WORKSPACE,
    NOT_FOUND,
    TOO_LARGE,
    READ_ONLY,
    WRITE_FAILED,
    CHANGED_ON_DISK,
}
