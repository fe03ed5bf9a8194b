package app.runtime

import android.content.Context

/** Hands commands to the local runtime service from code that runs outside it. */
class LocalRuntimeCommandWorker(private val context: Context) {
    /**
     * Asks the service to stop the runtime for idleness. Without [cancelCurrentWork] the stop
     * waits for an operation in progress.
     */
    fun enqueueStop(cancelCurrentWork: Boolean) {
        RuntimeUtils.sendRuntimeAction(context, if (cancelCurrentWork) ACTION_STOP_NOW else ACTION_STOP)
    }

    companion object {
        const val ACTION_STOP = "com.example.andcode.local.STOP"
        const val ACTION_STOP_NOW = "com.example.andcode.local.STOP_NOW"
    }
}
