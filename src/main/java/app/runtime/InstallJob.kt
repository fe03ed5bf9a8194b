/*
 * Runs an install as a suspend function, starting InstallTask as the host API's "claude-install"
 * operation.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

class InstallJob(val host: ChatViewModel, val force: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        host.api.runOperation("claude-install", InstallTask(scope, host, force))
    }
}
