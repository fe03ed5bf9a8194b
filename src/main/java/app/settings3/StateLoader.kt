package app.settings3

import R.X_2
import app.agent.status.SessionClient
import app.sessions.fetchAll

class StateLoader(
    val client: SessionClient?,
    val sessionsBox: X_2<List<Any?>>,
    val statusesBox: X_2<List<Any?>>,
) {

    // Clears both lists, then reloads them; a failed first load leaves its list empty.
    suspend fun run() {
        sessionsBox.value = emptyList()
        statusesBox.value = emptyList()
        // With no client, both lists stay empty.
        val sourceClient = client ?: return
        sessionsBox.value = runCatching { sourceClient.loadSessions() }
            .getOrElse { emptyList() }
        // Unlike loadSessions, an exception from fetchAll is not caught, and statusesBox stays
        // empty.
        statusesBox.value = fetchAll(sourceClient)
    }
}
