/*
 * Holds the MCP server setup state for one local agent in a single MutableStateFlow of McpUiState,
 * and turns screen actions into coroutines that call the agent's RuntimeTarget. Each action first
 * looks up the target through the registry function and does nothing when none exists. Disconnect
 * and sign-out reload through loadTarget on success and store the failure message as the error.
 * Sign-in takes two steps: startAuth runs McpAuthJob, which records oauthServerName, and
 * submitOAuthCode needs that name before it sends the trimmed code.
 */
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
    public val state: MutableStateFlow<McpUiState>

    init {
        // True for every agent outside the three listed, OPEN_CODE included, and passed as the
        // last flag of the initial state.
        val isOtherAgent = !listOf(LocalAgent.CLAUDE_CODE, LocalAgent.ANTIGRAVITY, LocalAgent.CODEX).contains(agent)
        val isOpenCode = agent == LocalAgent.OPEN_CODE
        // The state starts with no servers and no error; the flags are passed by position, so
        // their places must follow McpUiState's constructor order.
        mutableState =
            MutableStateFlow(
                McpUiState(emptyList(), false, null, false, "", "", "", false, isOpenCode, null, "", false, isOtherAgent),
            )
        // Both properties refer to one flow object, so an update made through either is seen
        // through both.
        state = mutableState
        // Called last, so mutableState is already assigned when the launched RefreshJob receives
        // this view model.
        refresh()
    }

    public fun clearError() {
        mutableState.update { current -> current.copy(error = null) }
    }

    public fun refresh() {
        // With no target for the agent nothing loads, and the state keeps its previous values.
        val target = targetFor(agent) ?: return
        viewModelScope.launch { RefreshJob(this@AgentSetupViewModel, target).run() }
    }

    // ---- Names the MCP screen and its jobs use ----

    public val stateFlow: MutableStateFlow<McpUiState> get() = mutableState
    public val targetProvider: (LocalAgent) -> RuntimeTarget? get() = targetFor

    /** Format of the error shown when a sign-in ends in a status other than "connected". */
    public var authStatusFormat: String = "%s"

    /**
     * Success paths call this alias to reload the server list after a change.
     */
    public fun loadTarget(): Unit = refresh()

    public fun showAddDialog() {
        // Clears the draft fields and any old error, so the form always opens empty.
        mutableState.update { it.copy(showAddDialog = true, addName = "", addCommand = "", addUrl = "", error = null) }
    }

    public fun dismissAddDialog() {
        mutableState.update { it.copy(showAddDialog = false) }
    }

    public fun updateAddName(value: String) = mutableState.update { it.copy(addName = value) }

    public fun updateAddCommand(value: String) = mutableState.update { it.copy(addCommand = value) }

    public fun updateAddUrl(value: String) = mutableState.update { it.copy(addUrl = value) }

    /** Adds the server of the add dialog; a blank name, or neither command nor URL, is ignored. */
    public fun addServer() {
        val target = targetFor(agent) ?: return
        // The draft is read before the launch, so later edits do not change what this call adds.
        val draft = mutableState.value
        // For example, name "fs" with a blank command and a blank URL is ignored, while name "fs"
        // with only a URL is added.
        if (draft.addName.isBlank() || (draft.addCommand.isBlank() && draft.addUrl.isBlank())) return
        viewModelScope.launch { runServerAdd(this@AgentSetupViewModel, draft, target) }
    }

    /** Connects ([enabled]) or disconnects the named server. */
    public fun setConnected(serverName: String, enabled: Boolean) {
        val target = targetFor(agent) ?: return
        viewModelScope.launch {
            if (enabled) {
                ConnectServerLambda(target, serverName, this@AgentSetupViewModel)(this)
            } else {
                // Disconnecting either reloads the list or puts the failure message into error.
                runCatching { target.disconnectMcpServer(serverName) }
                    .onSuccess { loadTarget() }
                    .onFailure { error -> mutableState.update { it.copy(error = error.message) } }
            }
        }
    }

    /** Starts the server's OAuth sign-in and hands its page to [onAuthUrl]. */
    public fun startAuth(serverName: String, onAuthUrl: (String) -> Unit) {
        val target = targetFor(agent) ?: return
        // Set before the launch so the screen shows progress; McpAuthJob clears it on every
        // outcome.
        mutableState.update { it.copy(isAuthenticating = true, error = null) }
        viewModelScope.launch { McpAuthJob(target, serverName, onAuthUrl, this@AgentSetupViewModel).run() }
    }

    public fun updateOAuthCode(value: String) = mutableState.update { it.copy(oauthCode = value) }

    /** Sends the code of the running sign-in. */
    public fun submitOAuthCode() {
        val target = targetFor(agent) ?: return
        // Without a successful startAuth the server name is null, so nothing is sent and
        // isAuthenticating stays as it was.
        val serverName = mutableState.value.oauthServerName ?: return
        mutableState.update { it.copy(isAuthenticating = true) }
        // The code is read when the coroutine runs and is trimmed, so " abc " is sent as "abc".
        viewModelScope.launch { runMcpAuth(target, serverName, mutableState.value.oauthCode.trim(), this@AgentSetupViewModel) }
    }

    public fun cancelAuth() {
        // Dropping oauthServerName turns a later submitOAuthCode into a no-op.
        mutableState.update { it.copy(oauthServerName = null, oauthCode = "", isAuthenticating = false) }
    }

    /** Signs out of the named server. */
    public fun removeAuth(serverName: String) {
        val target = targetFor(agent) ?: return
        viewModelScope.launch {
            runCatching { target.removeMcpAuth(serverName) }
                .onSuccess { loadTarget() }
                .onFailure { error -> mutableState.update { it.copy(error = error.message) } }
        }
    }
}
