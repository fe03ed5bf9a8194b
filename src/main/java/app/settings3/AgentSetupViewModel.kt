package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.LocalAgent
import app.agent.status.RuntimeRegistry
import app.agent.status.RuntimeTarget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

public class AgentSetupViewModel(
    registry: RuntimeRegistry,
    public val agent: LocalAgent,
    public val label: String,
    public val description: String,
) : ViewModel() {
    public val targetFor: (LocalAgent) -> RuntimeTarget? = registry::targetFor
    public val mutableState: MutableStateFlow<McpUiState>
    public val state: StateFlow<McpUiState>

    init {
        // Any agent outside these three counts as other, OPEN_CODE included, so isOpenCode and
        // isOtherAgent can both be true.
        val isOtherAgent = !listOf(LocalAgent.CLAUDE_CODE, LocalAgent.ANTIGRAVITY, LocalAgent.CODEX).contains(agent)
        val isOpenCode = agent == LocalAgent.OPEN_CODE
        mutableState =
            MutableStateFlow(
                McpUiState(emptyList(), false, null, false, "", "", "", false, isOpenCode, null, "", false, isOtherAgent),
            )
        state = mutableState.asStateFlow()
        // Runs last because RefreshJob receives this view model and needs mutableState already
        // assigned.
        refresh()
    }

    public fun clearError() {
        mutableState.update { current -> current.copy(error = null) }
    }

    public fun refresh() {
        // With no target for the agent, nothing is launched and state keeps its initial values.
        val target = targetFor(agent) ?: return
        viewModelScope.launch { RefreshJob(this@AgentSetupViewModel, target).run() }
    }
}
