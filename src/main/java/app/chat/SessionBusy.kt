package app.chat

import app.agent.status.AssistantRepository

/**
 * Whether the server is still working on the session: its transcript ends with the user's prompt,
 * or with an answer that has no completion time yet.
 */
suspend fun AssistantRepository.isSessionBusy(sessionId: String): Boolean {
    val last = messages(sessionId).lastOrNull() ?: return false
    return last.info.role == "user" || last.info.time.completed == null
}
