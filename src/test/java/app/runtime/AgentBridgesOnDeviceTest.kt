package app.runtime

import com.dalvaro.andcode.findWebView
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import app.webview.AgentState
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 49 and 50 from the app's start, against the stand-ins of stubs/: after the on-device setup the runtime's
 * OpenCode lists the app's settings and browser bridges, and a chat's calls of their tools change a setting and
 * open a page in the guest browser.
 */
@RunWith(RobolectricTestRunner::class)
class AgentBridgesOnDeviceTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    @get:Rule(order = 0)
    val device = object : ExternalResource() {
        override fun before() {
            StandIns.onDevice(app)
        }

        override fun after() {
            app.runtimeManager().server?.stop()
            AgentState.tempFile = null
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Waits for [condition], running the main looper and the screen's clock (the browser polls its bridge on it). */
    private fun await(seconds: Int = 60, condition: () -> Boolean) {
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(50)
            if (condition()) return compose.waitForIdle()
            Thread.sleep(50)
        }
        val logs = File(app.runtimeDir, "logs").listFiles().orEmpty().joinToString("\n") { it.name + ":\n" + it.readText().takeLast(2000) }
        throw AssertionError("condition not reached; runtime ${app.runtimeManager().status.value}\n$logs\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString())
    }

    private val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }

    private fun shown(text: String, seconds: Int = 60) = await(seconds) { compose.onAllNodes(hasText(text, substring = true)).filter(onScreen).fetchSemanticsNodes().isNotEmpty() }

    private fun drawer(row: String) {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onAllNodes(hasText(row) and hasClickAction()).filterToOne(onScreen).performClick()
    }

    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun send(prompt: String) {
        compose.onNodeWithTag("chat-message-input").performTextInput(prompt)
        compose.onNodeWithTag("chat-send").performClick()
    }

    @Test
    fun theDevicesOpenCodeChangesASettingAndOpensAPageThroughTheAppsBridges() = StandIns.setUpOnTheDevice(app, compose, { await(120, it) }) {
        val config = JSONObject(File(app.codexClient.rootfs, "root/.config/opencode/opencode.json").readText())
        assertTrue(config.getJSONObject("mcp").keySet().containsAll(listOf("and-code-settings", "and-code-browser")))

        // Job 49: the settings bridge's set tool changes a setting, which the Settings screen shows.
        drawer("OpenCode")
        send("tool: and-code-settings_settings_set {\"key\": \"autoArchiveStaleDays\", \"value\": 17}")
        // The real OpenCode server leaves the app's first requests unanswered until their 60 s timeout.
        await(150) { compose.onAllNodes(hasText("The tool returned", substring = true) and hasAnyAncestor(hasTestTag("chat-transcript"))).fetchSemanticsNodes().isNotEmpty() }
        drawer("Settings")
        shown("17 days")
        compose.onNode(hasText("Let agents control the guest browser") and hasClickAction()).performScrollTo().performClick()
        back()

        // Job 50: with agent control on and the guest browser open, browser_open shows the page.
        val page = "https://example.org/kyoto"
        send("tool: and-code-browser_browser_open {\"url\": \"$page\"}")
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithText("Browser").performClick()
        shown("An agent is using this browser.")
        await(90) { findWebView(compose.activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == page }
        assertEquals(page, shadowOf(findWebView(compose.activity.window.decorView)!!).lastLoadedUrl)
    }
}
