/*
 * Clears one session while holding the host's lock: stops it, drops its state, republishes
 * sessions, then removes its settings and stored record.
 */
package app.runtime

class ClearSessionJob(
    private val owner: ClaudeCodeProvider,
    private val sessionId: String,
) {
    fun run() {
        synchronized(owner.host) {
            owner.host.stopSession(sessionId)
            owner.host.sessionStates.remove(sessionId)
            owner.host.publishSessions()
            owner.host.sessionSettings.remove(sessionId)
            owner.host.sessionStore.delete(sessionId)
        }
    }
}
