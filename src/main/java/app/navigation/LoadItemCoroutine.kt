package app.navigation

import app.agent.status.SessionClient
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ejecuta la operación indicada sobre el identificador y devuelve su resultado.
 */
internal suspend fun loadItemCoroutine(operation: NoUrlChange, client: SessionClient, sessionId: String): Result<Boolean> {
    // Any exception except cancellation becomes a failed Result instead of propagating.
    return runCatching {
        when (operation) {
            NoUrlChange.DELETE -> client.deleteSession(sessionId)
            // Archiving counts as success whenever the call returns without throwing.
            NoUrlChange.ARCHIVE -> {
                client.archiveSession(sessionId)
                true
            }
        }
    }.onFailure { if (it is CancellationException) throw it }
}
