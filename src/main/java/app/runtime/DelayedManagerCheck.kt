/*
 * Waits for the delay when it is positive, then starts the runtime manager only if the coroutine
 * is still active and the service is enabled.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DelayedManagerCheck(private val delayMillis: Long, private val service: LocalRuntimeService) {
    suspend fun CoroutineScope.run() {
        if (delayMillis > 0) {
            delay(delayMillis)
        }
        if (!isActive || !service.enabled) {
            return
        }
        service.manager.start()
    }
}
