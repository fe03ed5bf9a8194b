package app.flow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sends `true` to [scope] when [flow] reports running, and `false` once it
 * has stayed idle for a minute or [flow] completes while running.
 */
internal suspend fun pollWithTimeoutSuspend(scope: ProducerScope<Boolean>, flow: Flow<Boolean>) {
    // Conflated: rapid flips collapse to the latest value.
    val check = Channel<Boolean>(Channel.CONFLATED)
    scope.launch { flowFirstCollectorSuspend(flow, check) }

    // 0 means idle was last reported, 1 means running was.
    var count = 0
    while (true) {
        val isRunning = check.receiveCatching().getOrNull()
        if (isRunning == null) {
            // Report idle on completion only if running was the last thing sent.
            if (count != 0) scope.send(false)
            return
        }
        if (isRunning) {
            if (count == 0) {
                count++
                scope.send(true)
            }
            // Already running (duplicate); ignore - we already told consumer it's running.
        } else {
            if (count == 0) {
                // Already idle (duplicate); ignore - we already told consumer it's idle.
                continue
            }

            // Running → idle. Only report idle if it does not start running again in time.
            val completed = withTimeoutOrNull(60000L) {
                awaitFalseSuspend(check)
            }
            if (completed != true) {
                // Timed out — mark idle now and report it.
                count = 0
                scope.send(false)
            }
            // After a close the idle report was already sent above, so stop here.
            if (check.isClosedForReceive) return
        }
    }
}
