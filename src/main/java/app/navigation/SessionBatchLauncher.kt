package app.navigation

import app.agent.status.SessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class SessionBatchLauncher(
    private val ids: Set<String>,
    private val chats: List<SessionClient>,
) {
    // Starts one job per id and client in parallel and waits for all of them.
    suspend fun CoroutineScope.launchAll(): List<*> {
        // One job per id and client pair, so 2 ids and 3 clients start 6 jobs.
        val byId = ids.flatMap { id ->
            chats.map { client ->
                async { loadItemCoroutine(NoUrlChange.DELETE, client, id) }
            }
        }
        // Any failed job makes this throw instead of returning results.
        return byId.awaitAll()
    }
}
