package app.permission

import android.content.BroadcastReceiver
import android.util.Log
import app.agent.status.PermissionMode
import com.dalvaro.andcode.AndCodeApplication

/**
 * Answers a permission request from its notification: through the connection named by
 * [runtimeId] (the selected one when null), then clears the request and its notification.
 * [pendingResult] is finished in every case, so the broadcast never stays open.
 */
class AnswerPermissionJob(
    private val app: AndCodeApplication,
    private val sessionId: String,
    private val requestId: String,
    private val reply: PermissionMode,
    private val remember: Boolean,
    private val runtimeId: String?,
    private val pendingResult: BroadcastReceiver.PendingResult,
) {
    suspend fun answer() {
        try {
            val connections = app.connections()
            val client = runtimeId?.let(connections::findConnection) ?: connections.selectedFlow.value
            if (client == null) {
                Log.w(TAG, "No connection to answer permission $requestId")
                return
            }
            // A failed reply leaves the notification up, so the user can answer again.
            val applied = runCatching { client.replyPermission(sessionId, requestId, reply, remember) }
                .onFailure { Log.w(TAG, "Permission reply failed", it) }
                .getOrDefault(false)
            // Dismissing also takes the notification down (the tracker's replied callback).
            if (applied) app.sessionTracker().dismissPermission(requestId)
        } finally {
            pendingResult.finish()
        }
    }

    private companion object {
        const val TAG = "AnswerPermissionJob"
    }
}
