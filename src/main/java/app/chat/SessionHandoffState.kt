package app.chat

/** The parent of the shown session (a subagent's session), which the chat can go back to. */
data class SessionHandoffState(
    val sessionId: String,
    val title: String,
)
