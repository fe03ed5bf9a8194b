package app.schedule2

/** How the run's session finished: [IdleOutcome] or a failure ([ScopeHolder]). */
sealed interface Completion

/** The session went idle: the agent finished the prompt. */
enum class IdleOutcome : Completion {
    INSTANCE,
}

/** The session failed with [message]; [isAbort] when the run was stopped rather than broken. */
data class ScopeHolder(val message: String?, val isAbort: Boolean) : Completion
