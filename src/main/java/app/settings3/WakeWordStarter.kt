@file:JvmMultifileClass
@file:JvmName("AppScreensKt")

package app.settings3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.dalvaro.andcode.feature.wakeword.WakeWordService

/**
 * Starts wake-word listening in [modelLanguage] (the device language when null). False when the
 * microphone permission is missing or the service cannot start, so the caller turns the setting off.
 */
fun startWakeWordService(context: Context, modelLanguage: String?): Boolean {
    if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return false
    return WakeWordService.start(context, modelLanguage)
}
