package app.settings

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.chat.SessionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.await
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.mainActivityOpening
import com.dalvaro.andcode.savedServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 34: the general settings' send behaviour reaches the chat. With "queue" stored, a prompt sent
 * while the session's turn runs waits for the turn to end instead of stopping it.
 */
@RunWith(RobolectricTestRunner::class)
class SendBehaviourFromMainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build","directory":"/w"}""")
        on("GET", "/session/s1/message", 200, """[{"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1}},"parts":[{"id":"t1","type":"text","text":"rename the class"}]}]""")
        on("POST", "/session/s1/prompt_async", 204, "")
        on("POST", "/session/s1/abort", 200, "true")
        hold("/global/event")
    }

    /** "Queue" was picked on the general settings page before the app starts. */
    @get:Rule(order = 0)
    val queued = app.savedServerRule("p", "test", server) { app.settingsStore().setSendBehavior("queue") }

    @get:Rule(order = 1)
    val compose = app.mainActivityOpening("s1", "p")

    @After
    fun stop() = app.settingsStore().setSendBehavior("interrupt")

    private fun await(condition: () -> Boolean) = compose.await(server, condition)

    /** The server reports the session's run status on the event stream the app holds open. */
    private fun status(type: String) =
        server.send("/global/event", """{"directory":"/w","payload":{"type":"session.status","properties":{"sessionID":"s1","status":{"type":"$type"}}}}""")

    @Test
    fun promptSentWhileTheTurnRunsWaitsForItsEnd() {
        val chat = { compose.activity.viewModelStore["chat-p"] as SessionViewModel? }
        await { chat()?.ui?.value?.let { it.sessionId == "s1" && it.historyLoaded } == true }
        status("busy")
        await { chat()!!.ui.value.isRunning }
        compose.onNodeWithTag("chat-message-input").performTextInput("after that")
        compose.onNodeWithTag("chat-send").performClick()
        await { compose.onAllNodes(hasTestTag("chat-stop")).fetchSemanticsNodes().isNotEmpty() }
        Thread.sleep(300)
        await { true }
        assertEquals(emptyList<String>(), server.paths().filter { it == "POST /session/s1/abort" || it == "POST /session/s1/prompt_async" })

        // The turn ends: the waiting prompt goes out.
        status("idle")
        await { server.paths().contains("POST /session/s1/prompt_async") }
        assertEquals(false, server.paths().contains("POST /session/s1/abort"))
    }
}
