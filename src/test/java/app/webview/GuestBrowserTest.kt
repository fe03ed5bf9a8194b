/*
 * Drives the guest browser screen inside a bare ComponentActivity and checks how it works with the
 * shared AgentState object. Taking over and handing back flip AgentState's visible flag and write
 * a JSON status file whose "state" field reads "user", "agent" or "dismissed". The tests point
 * AgentState.tempFile, or a PendingFile, at a temporary file and read that field back. Because
 * AgentState outlives each test, its fields are reset after every test. Two tests call browserUrl,
 * isLoopbackPreviewUrl, handBack and dismiss directly, with no screen.
 */
package app.webview

import com.dalvaro.andcode.findWebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalvaro.andcode.ComponentActivityHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The guest browser (job 33): address handling, opening a page, and the agent's takeover and handoff. */
@RunWith(RobolectricTestRunner::class)
class GuestBrowserTest {
    /** The app's manifest does not list the activity that hosts composables under test. */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    /**
     * Order 1 runs after the host rule, so the activity this rule launches is already registered.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule(order = 2)
    val folder = TemporaryFolder()

    /**
     * AgentState is shared by every test in the JVM, so resetting its pending file, visibility and
     * both files keeps one test's takeover from leaking into the next.
     */
    @After
    fun clearAgentState() {
        AgentState.pendingFileState.value = null
        AgentState.setAgentVisible(false)
        AgentState.agentFile = null
        AgentState.tempFile = null
    }

    /**
     * Throws if the file is still empty or lacks the field, which is what happens if the screen
     * never wrote it.
     */
    private fun state(file: java.io.File) = JSONObject(file.readText()).getString("state")

    @Test
    fun opensTheAddressAndLetsTheUserTakeOverFromTheAgentAndHandBack() {
        val status = folder.newFile("browser-status.json")
        AgentState.tempFile = status
        compose.setContent {
            GuestBrowserScreen("localhost:5173", mutableStateOf(""), mutableStateOf(false), mutableStateOf(false), true, { _, _, _ -> }, {})
        }
        compose.waitForIdle()
        // The WebView is found in the activity's view tree rather than through Compose semantics,
        // so Robolectric's shadow can report the URL it last loaded.
        val webView = findWebView(compose.activity.window.decorView)!!
        assertEquals("http://localhost:5173", shadowOf(webView).lastLoadedUrl)

        compose.onNodeWithText("Take over").performClick()
        assertTrue(AgentState.agentVisibleState.value)
        assertEquals("user", state(status))

        compose.onNodeWithText("Hand back to agent").performClick()
        assertFalse(AgentState.agentVisibleState.value)
        // Handing back also clears agentFile, not only the visible flag.
        assertNull(AgentState.agentFile)
        assertEquals("agent", state(status))
    }

    @Test
    fun leavingTheBrowserHandsATakeoverBackToTheAgent() {
        val status = folder.newFile("browser-status.json")
        AgentState.tempFile = status
        var closed = false
        compose.setContent {
            GuestBrowserScreen("", mutableStateOf(""), mutableStateOf(false), mutableStateOf(false), true, { _, _, _ -> }, { closed = true })
        }
        compose.onNodeWithText("Take over").performClick()
        // Leaving while a takeover is active hands it back: the close callback runs, the flag
        // drops and the file reads "agent".
        compose.onNodeWithContentDescription("Back to chat").performClick()
        assertTrue(closed)
        assertFalse(AgentState.agentVisibleState.value)
        assertEquals("agent", state(status))
    }

    @Test
    fun agentControlBarIsHiddenWithoutTheSetting() {
        AgentState.tempFile = folder.newFile("browser-status.json")
        compose.setContent {
            GuestBrowserScreen("", mutableStateOf(""), mutableStateOf(false), mutableStateOf(false), false, { _, _, _ -> }, {})
        }
        compose.onNodeWithText("Take over").assertDoesNotExist()
        compose.onNodeWithText("Enter a web address to open a page.").assertExists()
    }

    @Test
    fun addressesGetASchemeAndOnlyThisDeviceCountsAsLoopback() {
        assertEquals("https://example.org/a", browserUrl(" example.org/a "))
        assertEquals("http://127.0.0.1:3000", browserUrl("127.0.0.1:3000"))
        assertEquals("ftp://host", browserUrl("ftp://host"))
        assertTrue("http://[::1]:8080/".isLoopbackPreviewUrl())
        assertTrue("https://app.localhost/".isLoopbackPreviewUrl())
        // Only the device itself counts: [::1] and a .localhost subdomain do, but a host that
        // merely starts with localhost, or a file URL, does not.
        assertFalse("http://localhost.example.org/".isLoopbackPreviewUrl())
        assertFalse("file:///sdcard/index.html".isLoopbackPreviewUrl())
    }

    @Test
    fun aPendingFileIsHandedBackOrDismissedWithItsOwnState() {
        val status = folder.newFile("browser-status.json")
        AgentState.pendingFileState.value = PendingFile(status)
        // handBack and dismiss each write their own state and then clear pendingFileState, so the
        // same file can serve the second case.
        AgentState.handBack()
        assertEquals("agent", state(status))
        assertNull(AgentState.pendingFileState.value)

        AgentState.pendingFileState.value = PendingFile(status)
        AgentState.dismiss()
        assertEquals("dismissed", state(status))
        assertNull(AgentState.pendingFileState.value)
    }
}
