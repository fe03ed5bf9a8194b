/*
 * Sends MCP auth callback data for one server and folds the outcome into the owner's state. A
 * connected status clears the OAuth fields and reloads, and any other result stores an error;
 * every path resets isAuthenticating.
 */
package app.settings3

import app.agent.status.AssistantRepository
import kotlinx.coroutines.flow.update

suspend fun runMcpAuth(client: AssistantRepository, serverId: String, authData: String, owner: AgentSetupViewModel) {
    runCatching { client.mcpAuthCallback(serverId, authData) }
        .onSuccess { status ->
            if (status?.status == "connected") {
                owner.state.update { it.copy(oauthServerName = null, oauthCode = "", isAuthenticating = false) }
                owner.loadTarget()
            } else {
                owner.state.update {
                    it.copy(
                        error = status?.error ?: String.format(owner.authStatusFormat, status?.status),
                        isAuthenticating = false,
                    )
                }
            }
        }
        .onFailure { err ->
            owner.state.update { it.copy(error = err.message, isAuthenticating = false) }
        }
}
