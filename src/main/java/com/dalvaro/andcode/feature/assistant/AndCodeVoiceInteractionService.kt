/*
 * Registers a receiver for a show-assistant broadcast when the voice interaction service becomes
 * ready, and starts a foreground wake-word service if settings enable it. Before Android 13 the
 * receiver is guarded by a package-scoped permission; its grant and app-op mode are checked first,
 * and registration throws if either fails. The registered flag is shared by onReady, onShutdown
 * and onDestroy, so the receiver is unregistered at most once, whichever teardown runs first.
 */
package com.dalvaro.andcode.feature.assistant

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Process
import android.service.voice.VoiceInteractionService
import andcode.support.ChatOptions
import app.install.InstallLanguages
import app.speech.SessionManager
import app.voice.AssistantReceiver
import androidx.core.content.ContextCompat
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import java.util.Locale
import java.util.Objects

class AndCodeVoiceInteractionService : VoiceInteractionService() {

    /**
     * Set only after registerReceiver returns, so a throw during the permission check leaves it
     * false.
     */
    var registered = false
    var ready = false

    /**
     * Created once per instance so unregisterReceiver receives the same object that was
     * registered.
     */
    val receiver = AssistantReceiver(0, this)

    override fun onReady() {
        super.onReady()
        ready = true
        // Prevents a second registration if onReady runs again before teardown.
        if (!registered) {
            val filter = IntentFilter("com.dalvaro.andcode.action.SHOW_ASSISTANT")
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED)
            } else {
                // Before Android 13, guard the receiver with the app's own not-exported
                // permission, which this app must hold.
                val perm = "${packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
                val uid = Process.myUid()
                // -1: permission denied, -2: denied by its app op, 0: granted
                var permissionResult = -1
                // Any result other than -1 goes on to the app-op check; a denial leaves
                // permissionResult at -1 and leads to the throw below.
                if (checkPermission(perm, Process.myPid(), uid) != -1) {
                    val op = AppOpsManager.permissionToOp(perm)
                    // A permission with no app op is granted by its grant alone.
                    if (op == null) {
                        permissionResult = 0
                    } else {
                        // If no package name can be found, permissionResult stays -1 and the
                        // registration fails.
                        val targetPackage: String? = packageName ?: packageManager.getPackagesForUid(uid)?.firstOrNull()
                        if (targetPackage != null) {
                            val mode = if (Process.myUid() == uid && Objects.equals(packageName, targetPackage) &&
                                sdk >= Build.VERSION_CODES.Q
                            ) {
                                val appOps = getSystemService(AppOpsManager::class.java)
                                // A missing AppOpsManager counts as mode 1 (ignored).
                                var checked = appOps?.checkOpNoThrow(op, Binder.getCallingUid(), targetPackage) ?: 1
                                // The own-uid check runs only when the calling-uid check allowed
                                // the op; any nonzero first result is final.
                                if (checked == 0) {
                                    val ownPackage = opPackageName
                                    checked = appOps?.checkOpNoThrow(op, uid, ownPackage) ?: 1
                                }
                                checked
                            } else {
                                // This path requires AppOpsManager; the !! throws if it is absent.
                                getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, targetPackage)
                            }
                            // Any mode other than 0 becomes -2, so mode 1 from a missing
                            // AppOpsManager also ends in the exception.
                            permissionResult = if (mode != 0) -2 else 0
                        }
                    }
                }
                if (permissionResult != 0) {
                    throw RuntimeException(
                        java.lang.String.join("",
                            "Permission ",
                            perm,
                            " is required by your application to receive broadcasts, please add it to your manifest",
                        ),
                    )
                }
                // Only senders holding perm can deliver to this receiver.
                registerReceiver(receiver, filter, perm, null)
            }
            registered = true
        }
        // Start the wake-word listener when it is enabled; switch listening off if it cannot start.
        val app = application as? AndCodeApplication
        // A null at any step skips the wake-word start entirely.
        val settings = app?.container()?.settingsRepository?.settingsState?.value
        if (settings != null && settings.wakeWordEnabled) {
            val language = SessionManager.findLanguage(settings.wakeWordModelLanguage) ?: InstallLanguages.languageFor(Locale.getDefault())
            // The checks short-circuit in order: microphone permission, then default assistant,
            // then the start itself, whose exceptions runCatching turns into false.
            val started = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == 0 &&
                ChatOptions.isAssistantDefault(this) &&
                runCatching {
                    startForegroundService(
                        Intent(this, WakeWordService::class.java).putExtra("wake_word_model_language", language.code),
                    )
                }.isSuccess
            if (!started) {
                app?.container()?.setListening(false)
            }
        }
    }

    override fun onShutdown() {
        ready = false
        // Stop the wake-word listener and release the microphone.
        stopService(Intent(this, WakeWordService::class.java))
        (application as? AndCodeApplication)?.container()?.setListening(false)
        // Clearing the flag here makes the later onDestroy skip unregistering, which would
        // otherwise throw for a receiver that is no longer registered.
        if (registered) {
            unregisterReceiver(receiver)
            registered = false
        }
        super.onShutdown()
    }

    override fun onDestroy() {
        if (registered) {
            unregisterReceiver(receiver)
            registered = false
        }
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
