/*
 * Holds one session id and fetches that session from the store's engine on demand.
 */
package app.runtime

class SessionLookup(private val store: CodexProvider, private val sessionId: String) {
    suspend fun lookup() = store.engine.session(sessionId)
}
