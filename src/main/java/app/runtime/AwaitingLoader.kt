/*
 * Suspend function that ignores its scope and returns source.engine.awaitReady()'s result.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

class AwaitingLoader(private val source: CodexProvider) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = source.engine.awaitReady()
}
