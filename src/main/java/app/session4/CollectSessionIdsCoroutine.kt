/*
 * Keeps only sessions whose runtime id matches a client, using the first match, loads them all
 * concurrently in the given scope, and returns the ids that loaded in input order.
 */
package app.session4

import app.agent.status.SessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun collectSessionIds(
    scope: CoroutineScope,
    sessions: List<RuntimeSessionRef>,
    clients: List<SessionClient>,
): List<String> = sessions
    .mapNotNull { session ->
        val client = clients.firstOrNull { it.id == session.runtimeId }
        if (client == null) null else client to session.session.id
    }
    .map { (client, sessionId) ->
        scope.async {
            // Every async starts before the first await, so the fetches overlap.
            fetchSession(client, sessionId)
        }
    }
    .mapNotNull { deferred -> deferred.await().getOrNull() }
