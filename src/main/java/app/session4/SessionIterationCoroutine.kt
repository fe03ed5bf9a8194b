package app.session4

suspend fun syncSessions(
    synchronizer: SessionSynchronizer,
    sessions: List<RuntimeSessionRef>,
    key: String,
) {
    // Sessions sync one at a time in order; a thrown exception skips the rest.
    sessions.forEach { session ->
        synchronizer.syncSession(session = session, key = key)
    }
}

/** What looks through one session of the list for what it needs (its pull requests). */
interface SessionSynchronizer {
    /** [key] is the session open in the chat, which follows its own session as it runs. */
    suspend fun syncSession(session: RuntimeSessionRef, key: String)
}

/** One pass over the sessions the drawer shows, in their order. */
class SessionIterationCoroutine(
    private val sessions: List<Any?>,
    private val synchronizer: SessionSynchronizer,
    private val selectedSessionId: String?,
) {
    suspend fun execute() = syncSessions(synchronizer, sessions.filterIsInstance<RuntimeSessionRef>(), selectedSessionId.orEmpty())
}
