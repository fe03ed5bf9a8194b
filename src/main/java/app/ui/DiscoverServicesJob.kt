/*
 * Streams network services into a channel. It starts DNS-SD discovery with a listener that filters
 * and resolves each service, and it stops discovery once the channel closes.
 */
package app.ui

import android.net.nsd.NsdManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class DiscoverServicesJob(
    private val filter: (String) -> Boolean,
    private val nsdHolder: NsdManager,
    private val serviceType: String,
) {
    suspend fun run(scope: ProducerScope<ServiceEndpoint>) {
        val listener = ServiceDiscoveryListener(scope, filter, nsdHolder)
        // If starting discovery throws, the channel is closed, so awaitClose returns at once.
        runCatching {
            nsdHolder.discoverServices(
                serviceType, NsdManager.PROTOCOL_DNS_SD, listener,
            )
        }.onFailure { scope.close() }
        scope.awaitClose {
            runCatching { nsdHolder.stopServiceDiscovery(listener) }
        }
    }
}
