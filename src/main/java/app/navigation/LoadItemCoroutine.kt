package app.navigation

import app.agent.status.SessionClient
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ejecuta la operación indicada sobre el identificador y devuelve su resultado.
 */
internal suspend fun loadItemCoroutine(repository: NoUrlChange, action: SessionClient, config: String): Result<Boolean> {
    // Any exception except cancellation becomes a failed Result instead of propagating.
    return runCatching {
        when (repository) {
            NoUrlChange.DELETE -> action.deleteSession(config)
            // Archiving counts as success whenever the call returns without throwing.
            NoUrlChange.ARCHIVE -> {
                action.archiveSession(config)
                true
            }
        }
    }.onFailure { if (it is CancellationException) throw it }
}
