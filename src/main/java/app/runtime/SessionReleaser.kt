package app.runtime

/** Releases the session, then refreshes, ignoring any failure of the refresh. */
private suspend fun AgentAccountManager.releaseSession() {
    // The lease is released first, so a failing refresh cannot keep it held.
    sessionLeaseGate.release()
    runCatching { refresh(true) }
}
