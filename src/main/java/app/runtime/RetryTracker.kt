package app.runtime

/** Restart attempts since the runtime was last ready; a ready runtime clears them. */
class RetryTracker {
    @JvmField
    var attempts: Int = 0

    @JvmField
    var lastAttemptTime: Long = 0L
}

/**
 * Delays between automatic restarts after the server exits: none for the first failure, then
 * doubling from [baseDelayMs] up to [maxDelayMs]; a run longer than [resetAfterMs] starts over.
 */
class RestartBackoff(
    val clock: () -> Long = System::currentTimeMillis,
    val baseDelayMs: Long = 1_000L,
    val maxDelayMs: Long = 60_000L,
    val resetAfterMs: Long = 30_000L,
) {
    var failureCount: Int = 0
    var lastFailureAt: Long = 0L

    /** Records a failure after a run of [runDurationMs] and returns how long to wait. */
    fun nextDelay(runDurationMs: Long): Long {
        if (runDurationMs >= resetAfterMs) {
            failureCount = 0
            lastFailureAt = 0L
        }
        val now = clock()
        failureCount = if (now - lastFailureAt > resetAfterMs) 1 else failureCount + 1
        lastFailureAt = now
        if (failureCount <= 1) return 0L
        val multiplier = 1L shl (failureCount - 2).coerceAtMost(6)
        return (baseDelayMs * multiplier).coerceAtMost(maxDelayMs)
    }
}

/** When the runtime became idle, for the idle stop. */
class IdleTimer(val clock: () -> Long = System::currentTimeMillis) {
    var idleSince: Long? = null
}

/** Consecutive polls that found the runtime stopped while an idle stop was armed. */
class IdleTracker(val threshold: Int = 3) {
    var count: Int = 0
}
