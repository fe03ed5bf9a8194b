/*
 * Wraps a suspend action as a scope-taking block that ignores its scope.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

class ActionCoroutine(
    private val action: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action()
    }
}
