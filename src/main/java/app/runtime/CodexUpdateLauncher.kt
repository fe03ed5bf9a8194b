/*
 * Runs a CodexUpdateStateCoroutine for the given previous version inside the manager job runner's
 * runExclusive call, under a fixed key.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

private class CodexUpdateLauncher(
    private val manager: AgentAccountManager,
    private val previousVersion: String?,
) {
    suspend fun CoroutineScope.launch() {
        manager.jobRunner.runExclusive("codex-update") {
            CodexUpdateStateCoroutine(manager, previousVersion).run()
        }
    }
}
