package app.settings

import android.content.SharedPreferences
import android.util.Log
import app.prefs.InMemoryPreferences
import app.prefs.PlaintextFallbackPreferences

/**
 * Stand-in preferences for a store that cannot be opened, by [kind]; kind 7 is the encrypted
 * preferences fallback: it logs that nothing will be saved and hands out in-memory preferences,
 * so callers keep working for the session.
 */
class IndexedFactory(private val kind: Int) : (String) -> SharedPreferences {
    override fun invoke(name: String): SharedPreferences {
        check(kind == 7) { "no preferences fallback of kind $kind" }
        Log.e("EncryptedPreferences", "Encrypted preferences '$name' are unavailable; settings will not be saved")
        return PlaintextFallbackPreferences(InMemoryPreferences())
    }
}
