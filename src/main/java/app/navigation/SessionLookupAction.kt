package app.navigation

import app.session4.RuntimeSessionRef
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

internal class SessionLookupAction(
    private val store: StateFlow<List<RuntimeSessionRef>>,
    private val sessionId: String,
) {
    // Suspends until the session is no longer in the store.
    suspend operator fun invoke(): Boolean {
        // A StateFlow replays its current value, so this returns at once if the id is already
        // absent.
        store.first(SessionIdMissingCheck(sessionId)::invoke)
        // Always true once reached.
        return true
    }
}
