package app.session4

import app.agent.status.SessionClient

// Yields the requested session id once the session could be loaded.
suspend fun fetchSession(
    client: SessionClient,
    sessionId: String,
): Result<String> = runCatching { client.session(sessionId) }.map { sessionId }
