/*
 * Handles NSD discovery callbacks. Each found service whose name passes the filter is resolved,
 * and the result is sent into the shared channel. A failed start closes that channel.
 */
package app.ui

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.channels.ProducerScope

class ServiceDiscoveryListener(
    private val sink: ProducerScope<ServiceEndpoint>,
    private val filter: (String) -> Boolean,
    private val nsdHolder: NsdManager,
) : NsdManager.DiscoveryListener {

    override fun onDiscoveryStarted(serviceType: String) {}
    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        // A null service name is tested as an empty string.
        val serviceName = serviceInfo.serviceName ?: ""
        if (!filter(serviceName)) return
        // Each accepted service gets its own resolve listener, and all of them share one sink.
        val listener = ServiceResolveListener(sink)
        @Suppress("DEPRECATION")
        runCatching {
            nsdHolder.resolveService(serviceInfo, listener)
        }
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {}

    override fun onDiscoveryStopped(serviceType: String) {}

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        // Closing the sink ends the job's awaitClose, which then stops discovery.
        sink.close()
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
}
