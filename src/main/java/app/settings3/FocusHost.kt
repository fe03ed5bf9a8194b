package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.AgentId
import app.agent.status.ConnectionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** The server info page's view model, under the names the config editor parts use. */
typealias ProviderSettingsViewModel = FocusHost

typealias FocusState = ServerInfoUiState

/**
 * Server info (route "settings-server-info"): the selected connection's config, configured
 * providers, commands and skills. The config of an OpenCode server can be edited as JSON.
 */
class FocusHost(private val connections: ConnectionManager) : ViewModel() {
    val state = MutableStateFlow(ServerInfoUiState())
    val uiState: MutableStateFlow<ServerInfoUiState> get() = state
    val stateFlow: MutableStateFlow<ServerInfoUiState> get() = state

    /** Parses the edited config before it is sent. */
    val editor = Json { ignoreUnknownKeys = true }

    init {
        reload()
    }

    fun reload() {
        val client = connections.selectedFlow.value
        if (client == null) {
            state.update { it.copy(isLoading = false, error = null, configJson = null) }
            return
        }
        val editable = client.agent == null || client.agent == AgentId.OPEN_CODE
        viewModelScope.launch { loadServerInfo(editable, client) }
    }

    /** Clears the shown error and the saved notice. */
    fun dismiss() {
        state.update { it.copy(error = null, saveSuccess = false) }
    }

    /** Opens the editor on a copy of the config; only an editable config opens. */
    fun startEditConfig() {
        state.update { if (it.configEditable) it.copy(configEditDraft = it.configJson) else it }
    }

    fun updateConfigDraft(value: String) {
        state.update { it.copy(configEditDraft = value) }
    }

    /** Closes the editor and drops the unsaved draft. */
    fun cancelEdit() {
        state.update { it.copy(configEditDraft = null) }
    }

    /** Sends the draft as the new config of the selected connection. */
    fun saveConfig() {
        val client = connections.selectedFlow.value ?: return
        val draft = state.value.configEditDraft ?: return
        viewModelScope.launch { updateConfig(draft, client) }
    }
}
