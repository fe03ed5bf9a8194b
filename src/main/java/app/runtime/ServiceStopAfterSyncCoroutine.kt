/*
 * Stops the manager, then removes the foreground notification and stops the service.
 */
package app.runtime

import android.app.Service
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

internal suspend fun LocalRuntimeService.stopServiceAfterSync() {
    manager.stop()
    stopForeground(Service.STOP_FOREGROUND_REMOVE)
    stopSelf()
}
