/*
 * Fetches one session by id, returning any thrown exception as a failed Result.
 */
package app.navigation

import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.OpenCodeSession

suspend fun openSession(
    repository: SessionClient,
    sessionId: String,
): Result<OpenCodeSession> = runCatching { repository.session(sessionId) }
