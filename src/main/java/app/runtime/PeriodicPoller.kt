/*
 * Calls checkAndRecover on a NetworkDiscovery at a fixed interval while the scope stays active.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PeriodicPoller(
    private val delayMillis: Long,
    private val task: NetworkDiscovery,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            // The first check happens only after one full delay.
            delay(delayMillis)
            task.checkAndRecover()
        }
    }
}
