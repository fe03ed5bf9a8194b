package app.ui

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.channels.ProducerScope

class ServiceResolveListener(
    private val sink: ProducerScope<ServiceEndpoint>
) : NsdManager.ResolveListener {

    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {}

    override fun onServiceResolved(info: NsdServiceInfo) {
        // Without a host address there is nothing to connect to.
        val address = info.host?.hostAddress ?: return
        // Fall back to the address when the name is blank after stripping the prefix.
        val name = (info.serviceName ?: "").removePrefix("opencode-").takeIf { it.isNotBlank() }
            ?: address
        // trySend never suspends the callback; sends after the channel closes are dropped.
        sink.trySend(ServiceEndpoint(displayName = name, host = address, port = info.port))
    }
}
