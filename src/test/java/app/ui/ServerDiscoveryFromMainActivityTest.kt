/*
 * Starts the full MainActivity, walks from the first screen to the server form's network search,
 * and then plays Android's network service discovery by hand through Robolectric's
 * ShadowNsdManager. The test waits for the app to register its discovery listener, reports one
 * found service, waits for a resolve listener, and resolves the service with an address and port.
 * The resolved entry should appear in the list and, when tapped, fill the Server URL field.
 */
package app.ui

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalvaro.andcode.MainActivity
import java.net.InetAddress
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNsdManager
import org.robolectric.Shadows.shadowOf

/** Job 6's network search from the start: an OpenCode server announced on the local network fills the server form. */
@RunWith(RobolectricTestRunner::class)
class ServerDiscoveryFromMainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Idles the main looper on each poll so discovery callbacks posted there run; gives up after
     * 10 s.
     */
    private fun await(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun anAnnouncedServerFillsTheForm() {
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Connect to a server").performClick()
        compose.onNodeWithText("Search the local network").performScrollTo().performClick()

        // What Android's network service discovery reports: the service, then its address once resolved.
        val nsd = Shadow.extract<ShadowNsdManager>(RuntimeEnvironment.getApplication().getSystemService(NsdManager::class.java))
        // The service type must match the one the app searches for, or no listener is found.
        await { !nsd.getDiscoveryListeners("_opencode._tcp.").isNullOrEmpty() }
        val found = NsdServiceInfo().apply { serviceName = "opencode-laptop"; serviceType = "_opencode._tcp." }
        nsd.getDiscoveryListeners("_opencode._tcp.")!!.single().onServiceFound(found)
        await { !nsd.getResolveListeners(found).isNullOrEmpty() }
        // The same NsdServiceInfo is handed back with host and port set, as a resolve result.
        nsd.getResolveListeners(found)!!.single().onServiceResolved(found.apply { host = InetAddress.getByName("192.168.1.20"); port = 4096 })

        await { compose.onAllNodes(hasText("laptop", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The 'opencode-' prefix is dropped from the shown name; excluding text fields picks the
        // list entry rather than a field that might also contain 'laptop'.
        compose.onNode(hasText("laptop", substring = true) and !hasSetTextAction()).performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Server URL")).assertTextContains("192.168.1.20:4096", substring = true)
    }
}
