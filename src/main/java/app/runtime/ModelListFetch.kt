/*
 * Suspend function object that asks the owner's engine for "model/list" with a null first argument
 * and ignores the scope.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

class ModelListFetch(private val owner: CodexProvider) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return owner.engine.request(null, "model/list")
    }
}
