package app.runtime

import android.content.Context
import android.os.Build
import android.net.nsd.NsdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import serialization.connection.AgentConfig

class NetworkDiscovery(
    private val context: Context,
    val registry: AgentConfig,
) {
    val stateFlow = MutableStateFlow<AdbUpdateState>(ChatOptions)

    /** Runs adb in the runtime, keeps one command per key at a time and words the messages. */
    val client = AdbShell(context) { (context.applicationContext as LocalRuntimeApp).codexClient }

    /** The ADB link's state; a [ConnectedState] keeps the runtime from being stopped for idleness. */
    val connectionState: StateFlow<AdbUpdateState> get() = stateFlow
    val discoveredServers: StateFlow<AdbUpdateState> get() = stateFlow

    fun nsdManager(): NsdManager? = context.getSystemService(Context.NSD_SERVICE) as? NsdManager

    /** Looks for this device's wireless-debugging service on the network. */
    fun startDiscovery() {
        if (Build.VERSION.SDK_INT < 30) {
            stateFlow.value = DiscoveryError(client.sdkTooOldMessage())
            return
        }
        discoveryListener?.let { previous -> runCatching { nsdManager()?.stopServiceDiscovery(previous) } }
        discoveryListener = null
        val manager = nsdManager()
        if (manager == null) {
            stateFlow.value = DiscoveryError(client.nsdUnavailableMessage())
            return
        }
        val listener = NsdDiscoveryListener(this)
        discoveryListener = listener
        runCatching { manager.discoverServices("_adb-tls-connect._tcp", NsdManager.PROTOCOL_DNS_SD, listener) }
            .onFailure { error ->
                stateFlow.value = DiscoveryError(error.message?.takeUnless { it.isBlank() } ?: client.discoveryFailedMessage())
                discoveryListener = null
            }
    }

    /** Pairs with the code Wireless debugging shows for the pairing [port]. */
    suspend fun pair(port: Int, code: String): Result<Unit> = runAdbCommand(port, code)

    /** Connects adb to the debugging [port] and remembers it. */
    suspend fun connect(port: Int): Result<Unit> = adbConnectCheck(this, port)

    /** Drops the link and forgets the port. */
    suspend fun disconnect(): Result<Unit> = AdbPortResetJob(this).run()

    /** Reports a connection adb still has, or reconnects on the saved port. */
    suspend fun checkAndRecover() {
        if (!AdbDeviceCheck(this).check()) reconnectOnSavedPort(this)
    }

    @Volatile var job: Job? = null
    @Volatile var discoveryListener: NsdManager.DiscoveryListener? = null
    @Volatile var pendingPort: Int? = null

    /** Starts again on the saved port, unless that is already running. */
    suspend fun reconnectOnSavedPort(link: NetworkDiscovery) {
        // Nothing happens when no port has been saved.
        val port = link.registry.savedPort() ?: return
        // Job is volatile, so this read on the IO thread sees the latest assignment.
        val running = withContext(Dispatchers.IO) { link.job?.isActive == true }
        if (!running) {
            link.connect(port)
        }
    }

    suspend fun signIn(port: Int) = connect(port)
    /**
     * Clearing job lets a later reconnectOnSavedPort see nothing running and restart on the saved port.
     */
    suspend fun restart() = withContext(Dispatchers.IO) { runCatching { job?.cancel(); job = null } }
    /**
     * Like signIn, a failure comes back as a failed Result instead of being thrown.
     */
    suspend fun configure(name: String, port: Int) = withContext(Dispatchers.IO) { runCatching { client.execute("adb $name localhost:$port", 30L) } }
}
