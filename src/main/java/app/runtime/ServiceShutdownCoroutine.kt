/*
 * Stops the manager, then, unless keepAlive is set, drops foreground status and stops the service.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

private suspend fun serviceShutdownCoroutine(service: LocalRuntimeService, keepAlive: Boolean) {
    service.manager.stop()
    if (!keepAlive) {
        service.stopForeground(1)
        service.stopSelf()
    }
}
