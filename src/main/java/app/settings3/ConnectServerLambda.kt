package app.settings3

import app.agent.status.AssistantRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class ConnectServerLambda(
    private val connector: AssistantRepository,
    private val serverName: String,
    private val model: AgentSetupViewModel,
) : suspend (CoroutineScope) -> Unit {
    // Connects the named MCP server; reloads on success, otherwise stores the error message in the state.
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { connector.connectMcpServer(serverName) }.onSuccess {
            // Only success reloads; the error field is left as it was, since only the failure
            // branch writes it.
            model.loadTarget()
        }.onFailure { error ->
            model.stateFlow.update { it.copy(error = error.message) }
        }
    }
}
