/*
 * Starts MainActivity with a saved server pointing at LocalServer, which answers the health, path,
 * session, agent and project requests and streams an empty event feed, so the chat screen can come
 * up. From the chat's tools menu the tests open the guest browser and the terminal. One test loads
 * a typed address and reads the WebView's last loaded URL through Robolectric; another turns on
 * agent control, writes a browser request file into the bridge folder and waits for the answer
 * file; the last selects a local agent connection and expects the terminal to report that the
 * runtime is missing.
 */
package app.ui

import com.dalvaro.andcode.findWebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.webview.AgentState
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.savedServerRule
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 32, 33 and 50 as the user meets them: the chat's session tools open the guest browser, which the agents' browser tool drives, and the terminal. */
@RunWith(RobolectricTestRunner::class)
class SessionToolsShellTest {
    private val server = LocalServer().apply {
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        stream("/global/event", "")
        on("GET", "/path", 200, """{"home":"/root","directory":"/srv"}""")
        on("GET", "/session", 200, "[]")
        on("GET", "/agent", 200, """[{"name":"build","mode":"primary"}]""")
        on("GET", "/project", 200, "[]")
    }
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    /**
     * Order 0 makes this rule wrap the Compose rule at order 1, so its setup happens before
     * MainActivity starts.
     */
    @get:Rule(order = 0)
    val savedServer = app.savedServerRule("desk", "desk", server)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() {
        // Clears the static AgentState.tempFile after every test so no value carries into the next
        // one.
        AgentState.tempFile = null
    }

    @Test
    fun theBrowserOpensFromTheChatAndLoadsTheTypedAddress() {
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithText("Browser").performClick()
        compose.onNodeWithTag("guest-browser-address").performTextInput(server.baseUrl)
        compose.onNodeWithContentDescription("Open page").performClick()

        // The address typed into the guest browser must be the URL the WebView last loaded.
        assertEquals(server.baseUrl, shadowOf(findWebView(compose.activity.window.decorView)!!).lastLoadedUrl)
    }

    // Job 50: with agent control on, the browser opened from the chat answers the agents' browser tool, whose
    // requests come through the bridge folder beside the workspace's status file.
    @Test
    fun theAgentsBrowserToolOpensAPageInTheBrowserOpenedFromTheChat() {
        // The setting is stored before the browser opens, and the test then checks for a 'Take
        // over' control.
        app.settingsStore().setGuestBrowserAgentControl(true)
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithText("Browser").performClick()
        compose.onNodeWithText("Take over").assertExists()

        val bridge = File(app.runtimeDir, "workspace/.and-code/browser-bridge")
        // A request is a JSON object with op, args and a createdAtMs timestamp, written as
        // pending/a.json; the answer is expected under responses with the same file name, its data
        // field holding the opened URL.
        val call = JSONObject().put("op", "open").put("args", JSONObject().put("url", server.baseUrl)).put("createdAtMs", System.currentTimeMillis())
        File(bridge, "pending").apply { mkdirs() }.resolve("a.json").writeText(call.toString())
        val answer = File(bridge, "responses/a.json")
        val end = System.currentTimeMillis() + 10_000
        // Advancing the Compose main clock in 100 ms steps moves delays in composition-driven code
        // along while the loop waits up to 10 s of real time.
        while (!answer.exists() && System.currentTimeMillis() < end) {
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        assertEquals(server.baseUrl, JSONObject(answer.readText()).getString("data"))
        assertEquals(server.baseUrl, shadowOf(findWebView(compose.activity.window.decorView)!!).lastLoadedUrl)
    }

    @Test
    fun theTerminalOpensFromALocalAgentsChatAndReportsTheMissingRuntime() {
        // Claude Code runs on this device, so its chats offer the terminal.
        app.connections().select("claude-code-local")
        // The test application has no runtime installed, so the terminal's error text should
        // appear within 10 s.
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithText("Terminal").performClick()

        val notInstalled = "The on-device runtime is not installed. Install it first to open a terminal."
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(notInstalled)).fetchSemanticsNodes().isNotEmpty() }
    }
}
