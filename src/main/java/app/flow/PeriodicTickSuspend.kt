package app.flow

import kotlinx.coroutines.delay

/**
 * When [enabled], runs [action] right away and then again after every
 * [intervalMillis], until cancelled.
 */
internal suspend fun periodicTickSuspend(
    enabled: Boolean,
    action: suspend () -> Unit,
    intervalMillis: Long,
) {
    if (!enabled) return
    // The first run has no delay.
    action()
    while (true) {
        // Period is the interval plus however long action takes.
        delay(intervalMillis)
        action()
    }
}
