/*
 * Receives a permission-response broadcast, reads its extras, maps the response string to an
 * AdbBridge entry and hands the reply to AnswerPermissionJob on a shared background scope. A
 * missing required extra, an unknown response value or a different application type drops the
 * broadcast without a reply. goAsync runs before the launch, so the pending result outlives
 * onReceive and travels with the ids into the job.
 */
package com.dalvaro.andcode.core.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.permission.AnswerPermissionJob
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.agent.status.PermissionMode as AdbBridge

class PermissionActionReceiver : BroadcastReceiver() {
    companion object {
        /** アプリプロセスの生存期間に紐づくスコープ。
         * SupervisorJob によって 1 回の失敗が他の返信を巻き込まない。 */
        private val scope: CoroutineScope =
            CoroutineScope(
                SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> },
            )
    }

    override fun onReceive(
        context: Context,
        intent: Intent?,
    ) {
        if (intent?.action != "com.dalvaro.andcode.PERMISSION_RESPONSE") return

        val sessionId =
            intent?.getStringExtra("session_id")
                ?: return
        val permissionId =
            intent?.getStringExtra("permission_id")
                ?: return
        // runtime_id is optional: unlike the other ids, a missing extra passes null on to the job
        // instead of returning.
        val runtimeId =
            intent?.getStringExtra("runtime_id")
        val responseString =
            intent?.getStringExtra("permission_response")
                ?: return
        val remember =
            intent?.getBooleanExtra("permission_remember", false)
                ?: false

        // Each AdbBridge entry's value is compared with the raw extra, and no match ends handling
        // here.
        val response =
            AdbBridge.entries.find { it.value == responseString } ?: return

        val application = context.applicationContext as? AndCodeApplication ?: return

        // The pending result is given to the job rather than finished here.
        val pendingResult = goAsync()
        scope.launch {
            AnswerPermissionJob(
                app = application,
                sessionId = sessionId,
                requestId = permissionId,
                reply = response,
                remember = remember,
                runtimeId = runtimeId,
                pendingResult = pendingResult,
            ).answer()
        }
    }
}
