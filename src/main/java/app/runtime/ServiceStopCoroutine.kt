/*
 * Shuts the manager down, then removes the foreground notification and stops the service.
 */
package app.runtime

import android.app.Service
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

suspend fun LocalRuntimeService.stopService() {
    manager.shutdown()
    stopForeground(Service.STOP_FOREGROUND_REMOVE)
    stopSelf()
}
