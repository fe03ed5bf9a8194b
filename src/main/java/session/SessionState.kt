package session

/** Which sessions are running, unread, finished, failed or stalled, by session id. */
data class SessionState(
    val runningSessions: Set<String> = emptySet(),
    val unreadSessions: Set<String> = emptySet(),
    val finishedSessions: Set<String> = emptySet(),
    val failedSessions: Set<String> = emptySet(),
    val stalledSessions: Set<String> = emptySet(),
)
