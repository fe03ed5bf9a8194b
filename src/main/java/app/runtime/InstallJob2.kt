/*
 * Performs the MCP config install for the chosen agents, with ANTIGRAVITY always added, and
 * publishes the outcome to the install UI state. On failure, it shows the exception message or a
 * default text.
 */
package app.runtime

import app.agent.status.AgentId
import app.agent.status.Connected
import kotlinx.coroutines.CoroutineScope

class InstallJob2(
    private val scope: CoroutineScope,
    private val context: AppContext,
    private val targets: Set<AgentId>,
    private val force: Boolean,
) {
    suspend fun run() {
        val result = runCatching {
            context.mcpConfigWriter.install(targets + AgentId.ANTIGRAVITY, force, context::install)
        }
        result.onSuccess {
            val sessionManager = context.agentHost.sessionManager
            sessionManager.cachedWorkspaces = null
            sessionManager.cachedWorkspaceLabels.value = null
            context.agentHost.probeHealth()
            // A status that is not Connected gives null, which shows NotInstalled even though the
            // install call succeeded.
            val version = (context.agentHost.connection.statusFlow.value as? Connected)?.version
            context.uiState.value = InstallUiState(
                true,
                version,
                if (version != null) Installed(version) else NotInstalled,
            )
        }
        result.onFailure { error ->
            context.uiState.value = InstallUiState(status = InstallFailed(error.message ?: "Install failed"))
        }
    }
}
