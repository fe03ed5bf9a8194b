package app.navigation

import app.agent.status.SessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Lanza en paralelo una carga por cada identificador y cliente, y espera a que terminen todas.
 */
internal suspend fun CoroutineScope.fetchAllPagesCoroutine(ids: Set<String>, configs: List<SessionClient>) {
    // One job per id and client: 2 ids and 3 clients start 6; awaitAll rethrows the first failure.
    ids.flatMap { id ->
        configs.map { client ->
            async { client.archiveSession(id) }
        }
    }.awaitAll()
}
