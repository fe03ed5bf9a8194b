package app.flow

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Skips `false` values from [flow] and returns the first `true` one.
 * If the channel is closed first, suspends until cancelled.
 */
internal suspend fun awaitFalseSuspend(flow: ReceiveChannel<Boolean>): Boolean {
    // getOrNull gives null once the channel is closed, which ends the loop.
    var value = flow.receiveCatching().getOrNull()
    while (value == false) {
        value = flow.receiveCatching().getOrNull()
    }
    if (value != null) return value
    // Never returns false; a caller's timeout must end this wait.
    awaitCancellation()
}
