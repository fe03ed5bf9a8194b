/*
 * Each emitted boolean drives CodexKeepAliveService; under collectLatest, a newer value cancels
 * the two-second wait, so a quick true keeps the service running.
 */
package app.coroutines

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.CodexKeepAliveService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Starts the KeepAlive foreground service on true and stops it after a short delay on false.
 */
class KeepAliveStarter(
    val application: AndCodeApplication
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val context: Context = application
        if (value) {
            try {
                // Any start failure is logged and swallowed, so collection keeps going.
                context.startForegroundService(Intent(context, CodexKeepAliveService::class.java))
            } catch (t: Throwable) {
                Log.w("CodexKeepAlive", "Foreground start refused", t)
            }
        } else {
            // This delay is cancellable; cancelling here skips the stop below.
            delay(2000)
            context.stopService(Intent(context, CodexKeepAliveService::class.java))
        }
    }
}
