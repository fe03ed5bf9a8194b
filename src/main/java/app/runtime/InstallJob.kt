package app.runtime

import kotlinx.coroutines.CoroutineScope

private class InstallJob(val host: ChatViewModel, val force: Boolean) {
    suspend operator fun CoroutineScope.invoke() {
        // Hands the calling coroutine scope to InstallTask under operation "claude-install".
        host.api.runOperation("claude-install", InstallTask(this, host, force))
    }
}
