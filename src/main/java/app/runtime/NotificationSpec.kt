package app.runtime

/** Where an install or update of the Codex CLI stands. */
sealed interface NotificationSpec {
    data object InstallIdle : NotificationSpec

    data class Installing(val step: String) : NotificationSpec

    data class Failure(val message: String?) : NotificationSpec
}

/** A Codex update that moved from [previous] to [current]. */
data class CodexUpdated(val previous: String, val current: String) : McpStateListener
