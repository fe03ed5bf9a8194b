package app.navigation

import app.session4.RuntimeSessionRef

/** Holds once no session in the list carries the given id. */
internal class SessionIdMissingCheck(private val sessionId: String) {
    suspend operator fun invoke(result: List<RuntimeSessionRef>): Boolean {
        if (result.isEmpty()) return true
        // Also true for an empty list; the early return above only short-circuits that case.
        return result.none { it.session.id == sessionId }
    }
}
