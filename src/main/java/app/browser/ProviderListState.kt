package app.browser

import android.content.SharedPreferences

/** The guest browser's stored state: the last http(s) page it showed, under `last_url`. */
class ProviderListState(val prefs: SharedPreferences) {
    fun lastUrl(): String? = prefs.getString("last_url", null)
}
