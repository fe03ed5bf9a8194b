package app.store

import android.content.SharedPreferences

/**
 * The preferences opened so far, by name. [factory] makes the stand-in for a name that cannot be
 * opened at all.
 */
class PrefsStore(val factory: (String) -> SharedPreferences) {
    val entries = HashMap<String, SharedPreferences>()

    val values: HashMap<String, SharedPreferences> get() = entries
}
