/*
 * Sets title and description on a stored session, then saves sessions; unknown ids change and save
 * nothing.
 */
package app.runtime

suspend fun sessionTitleUpdate(antigravityBackend: AntigravityBackend, sessionId: String, title: String, description: String) {
    val store = antigravityBackend.store
    val sessions = store.sessions
    val record = sessions[sessionId]
    if (record != null) {
        sessions[sessionId] = record.copy(title = title, description = description)
        store.saveSessions()
    }
}
