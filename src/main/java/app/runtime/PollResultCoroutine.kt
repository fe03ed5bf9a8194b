package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class PollResultCoroutine(private val owner: AgentClient) {
    suspend fun poll(scope: CoroutineScope): OpenCodeCatalogs {
        // Both lookups start at once. The info is applied before waiting on the ready result.
        val infoDeferred = scope.async(block = ModelListFetch(owner))
        val readyDeferred = scope.async(block = AwaitingLoader(owner))
        val info = infoDeferred.await()
        applyInfo(owner, info)
        val ready = readyDeferred.await() as Boolean
        return buildCatalog(info, ready)
    }
}
