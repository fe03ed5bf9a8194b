package app.locale

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import preferences.SettingsPreferences
import java.util.Locale

/** The app language setting ("system" follows the device) applied to a context. */
object AppLocale {
    val SUPPORTED_LANGUAGES: List<String> = listOf("system", "en", "ja")

    /** [base] itself (in the device's default locale) for "system" or an unknown tag, otherwise a context configured for the language. */
    fun applyLocale(base: Context): Context {
        val language = SettingsPreferences.open(base).sharedPreferences.getString("language", "system") ?: "system"
        if (language == "system" || language !in SUPPORTED_LANGUAGES) {
            // The device's language again, also where an app language set the default before.
            Locale.setDefault(Resources.getSystem().configuration.locales[0])
            return base
        }
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }
}
