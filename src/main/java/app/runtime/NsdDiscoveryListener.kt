/*
 * Handles network service discovery callbacks for wireless ADB TLS connect services. It records a
 * found port on the owner and updates the owner's state flow. A found service never replaces a
 * ConnectedState. Losing that service moves a DiscoveredService state back to ChatOptions, and a
 * failed start publishes an ErrorResult.
 */
package app.runtime

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.flow.update

class NsdDiscoveryListener(private val owner: NetworkDiscovery) : NsdManager.DiscoveryListener {
    override fun onDiscoveryStarted(serviceType: String) {
    }

    override fun onDiscoveryStopped(serviceType: String) {
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        if (serviceInfo.serviceType?.contains("_adb-tls-connect._tcp") == true) {
            val port = serviceInfo.port
            // A port of zero or less leaves both the pending port and the state unchanged.
            if (port > 0) {
                owner.pendingPort = port
                owner.stateFlow.update { current ->
                    if (current is ConnectedState) current
                    else DiscoveredService(port, serviceInfo.serviceName)
                }
            }
        }
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        // A service lost on any other port is ignored, so another service going away does not
        // clear the pending one.
        if (owner.pendingPort != null && owner.pendingPort == serviceInfo.port) {
            owner.pendingPort = null
            owner.stateFlow.update { current ->
                if (current is DiscoveredService) ChatOptions
                else current
            }
        }
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        owner.stateFlow.value = ErrorResult(owner.client.describeError(errorCode))
        owner.discoveryListener = null
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
    }

}
