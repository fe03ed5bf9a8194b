/*
 * Starts the model-list fetch and the readiness wait at the same time in the caller's scope. It
 * applies the model catalog as soon as the fetch returns, then waits for readiness and builds the
 * provider catalog from both results.
 */
package app.runtime

import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.serialization.json.JsonObject

class PollResultCoroutine(private val owner: CodexProvider) {
    suspend fun poll(scope: CoroutineScope): ProviderCatalog {
        val infoDeferred = scope.async(block = ModelListFetch(owner))
        val readyDeferred = scope.async(block = AwaitingLoader(owner))
        val info = infoDeferred.await()
        owner.applyModelCatalog(info as JsonObject)
        val ready = readyDeferred.await() as Boolean
        return OpenCodeCatalogs.buildCatalog(info, ready)
    }
}
