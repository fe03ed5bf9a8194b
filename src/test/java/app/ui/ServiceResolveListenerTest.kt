/*
 * Feeds resolved NsdServiceInfo values straight into ServiceResolveListener and checks which
 * ServiceEndpoint entries it sends on its channel, and the base URL one of them builds.
 */
package app.ui

import android.net.nsd.NsdServiceInfo
import java.net.InetAddress
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: how a server found on the network becomes an entry of the discovery list. */
@RunWith(RobolectricTestRunner::class)
class ServiceResolveListenerTest {
    private fun service(name: String?, host: String?, port: Int) = NsdServiceInfo().apply {
        serviceName = name
        host?.let { setHost(InetAddress.getByName(it)) }
        this.port = port
    }

    /**
     * produce gives the listener a channel with unlimited capacity, so no send waits; the channel
     * closes when the block ends, which lets toList finish.
     */
    private fun resolve(vararg services: NsdServiceInfo): List<ServiceEndpoint> = runBlocking {
        produce(capacity = Channel.UNLIMITED) {
            val listener = ServiceResolveListener(this)
            services.forEach(listener::onServiceResolved)
        }.toList()
    }

    @Test
    fun namesLoseThePrefixFallBackToTheAddressAndUnresolvedHostsAreDropped() {
        val found = resolve(
            service("opencode-laptop", "192.168.1.20", 4096),
            service("opencode-", "192.168.1.21", 4096),
            service("desk", null, 4096),
        )
        assertEquals(
            listOf(ServiceEndpoint("laptop", "192.168.1.20", 4096), ServiceEndpoint("192.168.1.21", "192.168.1.21", 4096)),
            found,
        )
        assertEquals("http://192.168.1.20:4096/", found.first().baseUrl())
    }
}
