package app.coroutines

import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.settings2.SettingsStore

/** One-argument callbacks of the settings screens over a captured [target] and [extra], selected by [kind]. */
class LambdaDispatcher(
    private val target: Any?,
    private val kind: Int,
    private val extra: Any?,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? = when (kind) {
        // "App permissions": marks the request as made, then asks for the notification permission
        // (a runtime permission from Android 13).
        16 -> {
            (extra as MutableState<Boolean>).value = true
            if (Build.VERSION.SDK_INT >= 33) {
                (target as ActivityResultLauncher<String>).launch("android.permission.POST_NOTIFICATIONS")
            }
            Unit
        }
        // A new app language: stored, then the activity is recreated so AppLocale applies it.
        18 -> {
            (target as SettingsStore).setLanguage(argument as String)
            (extra as? Activity)?.recreate()
            Unit
        }
        // A workspace opened on the workspaces page: kept for the detail route, which then opens.
        20 -> {
            (target as (Any?) -> Unit)(argument)
            (extra as NavHostController).navigate("workspace-detail")
            Unit
        }
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
