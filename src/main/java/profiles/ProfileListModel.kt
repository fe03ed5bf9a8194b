package profiles

import com.dalvaro.andcode.data.connection.ConnectionProfile
import serialization.connection.AgentConfig

/** The saved server profiles and the selected one. */
class ProfileListModel(private val store: AgentConfig, private val repository: AgentConfig) {
    fun profiles(): List<ConnectionProfile> = store.profiles()

    fun selected(): ConnectionProfile? = repository.selectedConnectionId()?.let { id -> profiles().firstOrNull { it.id == id } }
}
