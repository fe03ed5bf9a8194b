package app.webview

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The browser bridge (job 50): the agent's tool calls run on the page unless the user holds the browser. */
@RunWith(RobolectricTestRunner::class)
class BrowserBridgeTest {
    @get:Rule
    val folder = TemporaryFolder()

    // The state writes reach Compose's UI dispatcher through the main looper: run them before the looper is reset, or the
    // dispatcher stays stalled and the compose tests that follow in this JVM never get idle.
    @After
    fun clearAgentState() {
        AgentState.pendingFileState.value = null
        AgentState.setAgentVisible(false)
        ShadowLooper.idleMainLooper()
    }

    private fun request(dir: File, id: String, text: String) =
        File(dir, "pending").apply { mkdirs() }.resolve("$id.json").writeText(text)

    private fun call(op: String, args: JSONObject, createdAtMs: Long = System.currentTimeMillis()) =
        JSONObject().put("op", op).put("args", args).put("createdAtMs", createdAtMs).toString()

    private fun response(dir: File, id: String) = JSONObject(File(dir, "responses/$id.json").readText())

    @Test
    fun callsAreRefusedWhileTheUserHoldsTheBrowserAndWhenStaleOrMalformed() = runBlocking {
        val dir = folder.newFolder("browser-bridge")
        val ops = mutableListOf<String>()
        val bridge = BrowserBridge(dir) { op, _ -> ops += op; null }
        AgentState.setAgentVisible(true)
        request(dir, "takeover", call("read", JSONObject()))
        bridge.answerPending()
        AgentState.setAgentVisible(false)
        AgentState.pendingFileState.value = PendingFile(folder.newFile("status.json"))
        request(dir, "handoff", call("read", JSONObject()))
        bridge.answerPending()
        AgentState.pendingFileState.value = null
        request(dir, "stale", call("read", JSONObject(), System.currentTimeMillis() - 96_000L))
        request(dir, "broken", "{")
        request(dir, "fresh", call("read", JSONObject()))
        bridge.answerPending()

        assertEquals(listOf("read"), ops)
        assertTrue(response(dir, "fresh").getBoolean("ok"))
        assertTrue(response(dir, "fresh").isNull("data"))
        for (id in listOf("takeover", "handoff", "stale", "broken")) assertFalse(id, response(dir, id).getBoolean("ok"))
    }
}
