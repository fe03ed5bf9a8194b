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
