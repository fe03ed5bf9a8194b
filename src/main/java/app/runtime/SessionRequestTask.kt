/*
 * A suspend function value that runs the stored prompt through the session's runner and ignores
 * the given scope.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

class SessionRequestTask(
    private val session: ConversationThread,
    private val input: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return session.runner.runPrompt(input)
    }
}
