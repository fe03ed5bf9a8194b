package session

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The app-wide [SessionState]. Unread sessions survive restarts through [prefs]; the other sets
 * start empty.
 */
class SessionActivityStore(private val prefs: SharedPreferences) {
    /** Guards [pendingSessions]. */
    val lock = Any()

    /** Sessions whose run was requested but has not been seen running yet. */
    val pendingSessions = mutableSetOf<String>()

    val state = MutableStateFlow(
        SessionState(unreadSessions = prefs.getStringSet(KEY_UNREAD, emptySet()).orEmpty().filterTo(mutableSetOf()) { it.isNotBlank() }),
    )

    /** Forgets that [sessionId] stalled, as when it runs again. */
    fun clearSession(sessionId: String) {
        state.update { it.copy(stalledSessions = it.stalledSessions - sessionId) }
    }

    fun save() {
        prefs.edit().putStringSet(KEY_UNREAD, state.value.unreadSessions).apply()
    }

    private companion object {
        const val KEY_UNREAD = "unread_sessions"
    }
}
