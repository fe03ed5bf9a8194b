package preferences

import android.content.Context
import android.content.SharedPreferences

/** The app-settings preferences file, with the values [app.settings2.SettingsStore] reads specially. */
class SettingsPreferences(val sharedPreferences: SharedPreferences) {
    /** Most recent first; stored as one "providerId/modelId" per line. */
    fun readRecentModels(): List<String> =
        sharedPreferences.getString("recent_models", null)
            ?.split('\n')
            ?.filter { it.isNotBlank() }
            .orEmpty()

    /** Null while the override was never set or was cleared. */
    fun readCodexFastMode(): Boolean? =
        if (sharedPreferences.contains("codex_fast_mode")) sharedPreferences.getBoolean("codex_fast_mode", false) else null

    companion object {
        const val NAME = "opencode_android_settings"

        fun open(context: Context): SettingsPreferences =
            SettingsPreferences(context.getSharedPreferences(NAME, Context.MODE_PRIVATE))
    }
}
