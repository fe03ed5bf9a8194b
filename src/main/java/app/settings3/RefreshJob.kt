package app.settings3

import app.agent.status.RuntimeTarget
import kotlinx.coroutines.flow.update

/** Reads the agent's MCP servers into the MCP screen state. */
internal class RefreshJob(private val viewModel: AgentSetupViewModel, private val target: RuntimeTarget) {
    suspend fun run() {
        viewModel.mutableState.update { it.copy(isLoading = true, error = null) }
        runCatching { target.mcpServers() }
            .onSuccess { servers -> viewModel.mutableState.update { it.copy(servers = servers, isLoading = false) } }
            .onFailure { error -> viewModel.mutableState.update { it.copy(isLoading = false, error = error.message) } }
    }
}
