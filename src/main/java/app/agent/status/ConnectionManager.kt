/*
 * Builds the connection list from the local connection, the extra clients and each stored profile,
 * and tracks the selected one, publishing list, selection and unavailable profile ids as state
 * flows. The selection starts from the id saved in the config and changes through
 * selectConnection, which persists it. Agent lookups try the selection first, and agent-less
 * connections serve OPEN_CODE.
 */
package app.agent.status

import com.dalvaro.andcode.data.connection.ConnectionProfile
import app.runtime.LocalConnection
import app.session.ProfileSession
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import serialization.connection.AgentConfig

/**
 * Holds the available connections and the currently-selected [SessionClient].
 * Everything here is synchronous; the selection is persisted in preferences.
 */
class ConnectionManager(
    private val source: AgentConfig,
    private val localConnection: LocalConnection,
    private val extraConnections: List<SessionClient>,
) {
    private val profileMapper: (ConnectionProfile) -> SessionClient = { profile -> ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile)) }
    /**
     * Declared before connectionsState because loadConnections writes it during construction;
     * placed after, it would not yet be initialized.
     */
    private val unavailableState = MutableStateFlow<Set<String>>(emptySet())
    val unavailableFlow: StateFlow<Set<String>> = unavailableState.asStateFlow()
    private val connectionsState = MutableStateFlow(loadConnections())
    val connectionsFlow: StateFlow<List<SessionClient>> = connectionsState.asStateFlow()
    /**
     * Initialized after connectionsState, whose list it searches for the id saved in the config.
     */
    private val selectedState = MutableStateFlow(findSavedConnection(connectionsState.value))
    val selectedFlow: StateFlow<SessionClient?> = selectedState.asStateFlow()

    // Profiles that fail to map are skipped and their ids reported as unavailable.
    private fun loadConnections(): List<SessionClient> {
        val unavailable = linkedSetOf<String>()
        val connections = buildList {
            add(localConnection)
            addAll(extraConnections)
            source.profiles().forEach { profile ->
                val client = runCatching { profileMapper(profile) }.getOrNull()
                if (client == null) {
                    unavailable.add(profile.id)
                } else {
                    add(client)
                }
            }
        }
        // Replaces the whole unavailable set; the returned list is not stored in connectionsState.
        unavailableState.value = unavailable
        return connections
    }

    /**
     * Null when no id is saved or none matches; the first match wins.
     */
    private fun findSavedConnection(connections: List<SessionClient>): SessionClient? = source.selectedConnectionId()?.let { id -> connections.firstOrNull { it.id == id } }

    fun selectConnection(id: String?): Boolean {
        val selected = id?.let { requested -> connectionsState.value.firstOrNull { it.id == requested } }
        // A null id clears the selection; an unknown id returns false and changes neither
        // preferences nor state.
        if (id != null && selected == null) return false
        // Preferences are written before the flow changes; apply writes them in the background.
        source.prefs.edit().putString("selected_connection", id).apply()
        selectedState.value = selected
        return true
    }

    fun selectConnectionIfUnset(id: String): Boolean = if (selectedState.value == null) {
        selectConnection(id)
    } else {
        false
    }

    fun findConnection(id: String): SessionClient? = connectionsState.value.firstOrNull { it.id == id }

    /**
     * Returns the selection if it serves agent; otherwise the first connection with that agent,
     * then the first agent-less one for OPEN_CODE.
     */
    fun findConnectionForAgent(agent: AgentId): SessionClient? = selectedState.value?.takeIf { c ->
        c.agent == agent || (c.agent == null && agent == AgentId.OPEN_CODE)
    } ?: connectionsState.value.firstOrNull { it.agent == agent } ?: connectionsState.value.firstOrNull { it.agent == null && agent == AgentId.OPEN_CODE }

    /** The selected connection, as the session monitor follows it. */
    val clientFlow: StateFlow<SessionClient?> get() = selectedFlow

    fun targetFor(agent: AgentId): SessionClient? = findConnectionForAgent(agent)

    /** Selects the connection that serves [agent]; false when there is none. */
    fun connect(agent: AgentId): Boolean = findConnectionForAgent(agent)?.let { selectConnection(it.id) } ?: false

    // The workspace screen's names for the connections, the selection and the preferences they
    // are read from.
    val profiles: StateFlow<List<SessionClient>> get() = connectionsFlow
    val selection: StateFlow<SessionClient?> get() = selectedFlow
    /**
     * Callers can set the list or selection here without the preference write done by
     * selectConnection.
     */
    val profilesState: MutableStateFlow<List<SessionClient>> get() = connectionsState
    val selectionState: MutableStateFlow<SessionClient?> get() = selectedState
    val store: AgentConfig get() = source

    fun loadProfiles(): List<SessionClient> = loadConnections()

    fun resolveSelection(connections: List<SessionClient>): SessionClient? = findSavedConnection(connections)

    fun select(id: String?): Boolean = selectConnection(id)
}
