/*
 * Asks every connection for its sessions concurrently and tags each session with its runtime id
 * and agent. The combined list is published to host.runtimeSessions.
 */
package app.session4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class SessionListRefresher(
    private val host: CatalogStore,
) {
    suspend fun refresh(scope: CoroutineScope) {
        val providers = host.stateStore.connectionsFlow.value
        // coroutineScope waits for every async, and runCatching turns a failing provider into an
        // empty list instead of aborting the rest.
        val results = coroutineScope {
            providers.map { provider ->
                async { provider to runCatching { provider.sessions("") }.getOrDefault(emptyList()) }
            }.awaitAll()
        }
        val sessions = host.runtimeSessions
        val combined = results.flatMap { (provider, providerSessions) ->
            providerSessions.map { session ->
                RuntimeSessionRef(
                    runtimeId = provider.id,
                    agent = provider.agent,
                    session = session,
                )
            }
        }
        // Sorts ascending by updated time, falling back to created when updated is null, so a
        // session created at 5 and never updated comes before one updated at 7.
        sessions.value = combined.sortedWith(Comparator { a, b ->
            (a.session.time.updated ?: a.session.time.created).compareTo(b.session.time.updated ?: b.session.time.created)
        })
    }
}
