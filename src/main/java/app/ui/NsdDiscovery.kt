package app.ui

import android.net.nsd.NsdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.merge
import androidx.compose.runtime.MutableState

/**
 * OpenCode servers announced on the local network: every "_opencode._tcp." service, and the
 * "_http._tcp." services whose name starts with "opencode". Runs until the collector stops.
 */
fun NsdManager.discoverOpenCodeServices(): Flow<ServiceEndpoint> = merge(
    callbackFlow { DiscoverServicesJob({ true }, this@discoverOpenCodeServices, "_opencode._tcp.").run(this) },
    callbackFlow {
        DiscoverServicesJob({ it.startsWith("opencode", ignoreCase = true) }, this@discoverOpenCodeServices, "_http._tcp.")
            .run(this)
    },
)

/**
 * The discovery started by the "search the network" action: the servers found go into
 * [services], and [loading] turns false when the search ends.
 */
class DiscoverServices(
    private val manager: NsdManager,
    private val services: MutableState<List<ServiceEndpoint>>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.runNsdTimeoutDiscovery(services, loading)
    }
}
