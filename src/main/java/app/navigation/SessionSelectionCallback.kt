/*
 * Two-argument callback on the application: kind 0 opens a session by id with an optional
 * directory, and any other kind sets the flagged value for a set of session ids.
 */
package app.navigation

import com.dalvaro.andcode.AndCodeApplication

internal class SessionSelectionCallback(
    private val app: AndCodeApplication,
    private val kind: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        if (kind == 0) {
            val sessionId = p1 as String
            val directory = p2 as String?
            val controller = app.claudeCodeController
            controller.openSession(directory, sessionId)
        } else {
            @Suppress("UNCHECKED_CAST")
            val selectedSessionIds = p1 as Set<String>
            val value = p2 as Boolean
            app.sessionStore().setFlagged(selectedSessionIds, value)
        }
    }
}
