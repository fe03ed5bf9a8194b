package app.session4

import app.agent.status.SessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * All clients are queried concurrently, and the result has one pair per client in the order of
 * sources.
 */
internal class LoadAllProvidersJob(
    private val sources: List<SessionClient>,
) {
    // Failed loads fall back to an empty list for that client
    suspend fun run(scope: CoroutineScope): List<Pair<SessionClient, List<SessionSnapshot>>> = sources
        .map { source ->
            scope.async {
                source to Result.runCatching { source.sessions("") }.getOrDefault(emptyList())
            }
        }
        .map { deferred -> deferred.await() }
}
