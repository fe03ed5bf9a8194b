/*
 * Runs a ClaudeCodeUpdater for the owning view model through its StoreUpdater, under the task name
 * "claude-update".
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

class ClaudeUpdateJob(private val owner: ChatViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.api.runTask(
            "claude-update",
            ClaudeCodeUpdater(
                owner,
            ),
        )
    }
}
