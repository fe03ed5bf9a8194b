/*
 * Tests the network discovery by calling NsdDiscoveryListener's callbacks directly and watching
 * discovery.stateFlow. Found and lost services of the _adb-tls-connect._tcp type move it between
 * ChatOptions and DiscoveredService. Another type leaves it unchanged, a ConnectedState is not
 * replaced by a discovery, and a failed start becomes a worded ErrorResult. The last test installs
 * the StandIns proot, runtime metadata and the apk and adb scripts. It then runs a failed connect,
 * a wrong and a right pairing code, a connect and a disconnect, checking the state and the saved
 * port after each.
 */
package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import android.net.nsd.NsdServiceInfo
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: the wireless-debugging service found on the network moves the ADB link's state. */
@RunWith(RobolectricTestRunner::class)
class AdbLinkTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * Taken from the application, so the listener, the client and the saved port share one
     * discovery.
     */
    private val discovery = app.networkDiscovery()
    private val listener = NsdDiscoveryListener(discovery)

    /**
     * The name is always "phone", which DiscoveredService reports back.
     */
    private fun service(type: String, port: Int) = NsdServiceInfo().apply { serviceType = type; serviceName = "phone"; setPort(port) }

    @Test
    fun aFoundDebuggingPortIsOfferedUntilItIsLost() {
        // Not the wireless-debugging type, so the state stays ChatOptions.
        listener.onServiceFound(service("_http._tcp", 80))
        assertEquals(ChatOptions, discovery.stateFlow.value)
        listener.onServiceFound(service("_adb-tls-connect._tcp", 37_000))
        assertEquals(DiscoveredService(37_000, "phone"), discovery.stateFlow.value)
        listener.onServiceLost(service("_adb-tls-connect._tcp", 37_000))
        assertEquals(ChatOptions, discovery.stateFlow.value)
    }

    @Test
    fun aConnectionIsNotReplacedByADiscoveryAndFailuresAreWorded() {
        discovery.stateFlow.value = ConnectedState(41_000)
        // Already connected on 41_000, so the discovered 37_000 is not offered in its place.
        listener.onServiceFound(service("_adb-tls-connect._tcp", 37_000))
        assertEquals(ConnectedState(41_000), discovery.stateFlow.value)
        // The failure's error code, 3 here, is carried into the message.
        listener.onStartDiscoveryFailed("_adb-tls-connect._tcp", 3)
        assertEquals(ErrorResult("Looking for wireless debugging failed (error 3)"), discovery.stateFlow.value)
    }

    @Test
    fun withoutTheRuntimeAdbCommandsFailWithAReason() {
        // No runtime is installed in this test, so the command gets exit code 127 and a sentence
        // naming the cause.
        val result = discovery.client.execute("adb get-state", 10L)
        assertEquals(127, result.exitCode)
        assertEquals("The on-device runtime is not installed", result.output)
    }

    @Test
    fun pairingWithTheCodeThenConnectingLinksAdbUntilItIsDropped() = runBlocking {
        StandIns.installProot(app)
        app.codexClient.rootfs.mkdirs()
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode")))
        // The root filesystem holds apk and android-tools' adb as the release stand-in carries them.
        StandIns.copy("apk.sh", File(app.codexClient.rootfs, "sbin/apk"))
        StandIns.copy("adb.sh", File(app.codexClient.rootfs, "usr/lib/apk-packages/android-tools/adb"))

        // Before pairing adb can't connect, and a wrong code fails; the page shows adb's words.
        assertTrue(discovery.connect(41_000).isFailure)
        // Before pairing the connect fails, and adb's own output becomes the error.
        assertEquals(ErrorResult("failed to connect to localhost:41000"), discovery.stateFlow.value)
        assertTrue(discovery.pair(37_001, "12ab").isFailure)
        // A wrong code yields the pairing-specific error rather than the plain one.
        assertEquals(ErrorResult.AdbPairing("Failed: Wrong password or connection was dropped."), discovery.stateFlow.value)
        assertTrue(discovery.pair(37_001, "123456").isSuccess)
        assertEquals(PairedState(37_001), discovery.stateFlow.value)
        assertTrue(discovery.connect(41_000).isSuccess)
        assertEquals(ConnectedState(41_000), discovery.connectionState.value)
        // A successful connect saves its port, and the disconnect below clears it back to null.
        assertEquals(41_000, app.agentConfig.savedPort())
        assertTrue(discovery.disconnect().isSuccess)
        assertEquals(null, app.agentConfig.savedPort())
    }
}
