package app.agent.status

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.saveServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.util.concurrent.CountDownLatch

/** Job 54 from the start: the drawer's runtime rows pick the SessionClient the app works through (ConnectionManager.selectConnection). */
@RunWith(RobolectricTestRunner::class)
class ConnectionFromDrawerTest {
    private fun server(version: String) = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"$version"}""")
        stream("/global/event", "")
        on("GET", "/session", 200, "[]")
        on("GET", "/agent", 200, """[{"name":"build","mode":"primary"}]""")
    }

    private val desk = server("1.4.0")
    private val lab = server("1.4.2")
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    @get:Rule(order = 0)
    val savedServers = object : ExternalResource() {
        override fun before() {
            app.saveServer("desk", "Desk", desk.baseUrl)
            app.agentConfig.prefs.edit().putString(
                "connections",
                """[{"id":"desk","name":"Desk","baseUrl":"${desk.baseUrl}"},{"id":"lab","name":"Lab","baseUrl":"${lab.baseUrl}"}]""",
            ).commit()
            app.connections().let { it.profilesState.value = it.loadProfiles() }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() {
        app.connections().select(null)
        desk.close()
        lab.close()
    }

    @Test
    fun theDrawersRuntimeRowSelectsThatServersClient() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        // Saved servers follow the device's own runtimes; each is an OpenCode row, the lab's the last.
        val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("OpenCode") and hasClickAction()).filter(onScreen).fetchSemanticsNodes().size >= 2 }
        assertFalse("GET /agent" in lab.paths())
        compose.onAllNodes(hasText("OpenCode") and hasClickAction()).filter(onScreen).onLast().performClick()
        compose.waitForIdle()

        assertEquals("lab", app.connections().selectedFlow.value?.id)
        assertEquals("lab", app.agentConfig.selectedConnectionId())
        // The chat now works through the lab's client: its agents and projects come from there.
        // Those calls resume on the main looper, which waitUntil alone does not run.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); lab.paths().containsAll(listOf("GET /agent", "GET /project")) }
        // The catalog's health check of the picked server is also its status (no longer Checking).
        assertEquals(Connected("1.4.2"), app.connections().selectedFlow.value?.statusFlow?.value)
    }

    // A server's check cut short by picking another runtime (here the one on this device) leaves the server's status
    // as it was: connected, not the cancellation's message.
    @Test
    fun aCheckCutShortByPickingAnotherRuntimeLeavesTheStatus() {
        val deskClient = app.connections().connectionsFlow.value.first { it.id == "desk" }
        val settle = { condition: () -> Boolean -> compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() } }
        val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }
        // The drawer's OpenCode rows: the one on this device, then the desk's and the lab's.
        val pick = { row: Int ->
            compose.onNodeWithTag("chat-open-drawer").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("OpenCode") and hasClickAction()).filter(onScreen).fetchSemanticsNodes().size == 3 }
            compose.onAllNodes(hasText("OpenCode") and hasClickAction()).filter(onScreen)[row].performClick()
        }
        settle { deskClient.statusFlow.value == Connected("1.4.0") }
        pick(2)
        settle { app.connections().selectedFlow.value?.statusFlow?.value == Connected("1.4.2") }

        // The desk's next check stays in flight until the gate opens.
        val gate = CountDownLatch(1)
        desk.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""", gate)
        val checks = desk.paths().count { it == "GET /global/health" }
        pick(1)
        settle { desk.paths().count { it == "GET /global/health" } > checks }
        pick(0)
        gate.countDown()
        // The catalog turns to the picked runtime once the desk's check has ended.
        settle { app.providerStatusManager().state.value.runtime?.id == "local" }
        assertEquals(Connected("1.4.0"), deskClient.statusFlow.value)
    }
}
