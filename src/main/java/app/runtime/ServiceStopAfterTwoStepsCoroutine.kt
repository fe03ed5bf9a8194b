/*
 * Stops the manager and starts it again; the service keeps running.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

internal suspend fun LocalRuntimeService.stopServiceAfterTwoSteps() {
    manager.stop()
    manager.start()
}
