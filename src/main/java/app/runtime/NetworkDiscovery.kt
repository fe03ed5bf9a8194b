package app.runtime

import android.net.nsd.NsdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import serialization.connection.AgentConfig

class NetworkDiscovery(
    private val client: HttpEventFactory,
    private val registry: AgentConfig,
    private val settings: ServiceFactory,
    private val preferences: StoreUpdater,
    private val logger: Logger
) {
    private val _state = MutableStateFlow<Any>(ChatOptions)
    val stateFlow: StateFlow<Any> = _state.asStateFlow()

    @Volatile var job: Job? = null
    @Volatile var discoveryListener: NsdManager.DiscoveryListener? = null
    @Volatile var pendingPort: Int? = null

    /** Starts again on the saved port, unless that is already running. */
    suspend fun StreamConfig(h: NetworkDiscovery) {
        // Nothing happens when no port has been saved.
        val port = h.registry.savedPort() ?: return
        // Job is volatile, so this read on the IO thread sees the latest assignment.
        val running = withContext(Dispatchers.IO) { h.job?.isActive == true }
        if (!running) {
            withContext(Dispatchers.IO) { h.settings.runCommand("restart", port) }
        }
    }

    suspend fun signIn(port: Int) = withContext(Dispatchers.IO) { runCatching { client.runCommand("connect", port) } }
    /**
     * Clearing job lets a later StreamConfig see nothing running and restart on the saved port.
     */
    suspend fun restart() = withContext(Dispatchers.IO) { runCatching { job?.cancel(); job = null } }
    /**
     * Like signIn, a failure comes back as a failed Result instead of being thrown.
     */
    suspend fun configure(name: String, port: Int) = withContext(Dispatchers.IO) { runCatching { client.runCommand(name, port) } }
}
