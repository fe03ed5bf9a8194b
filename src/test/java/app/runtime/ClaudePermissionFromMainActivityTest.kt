package app.runtime

import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.finishFirstStart
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 52 from the start: a Claude Code chat on this device (the proot and claude stand-ins, the app's
 * own PreToolUse hook) shows Claude's Bash call as a permission card and its AskUserQuestion as a
 * question card; the answers given there decide what the run does.
 */
@RunWith(RobolectricTestRunner::class)
class ClaudePermissionFromMainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val rootfs get() = app.codexClient.rootfs

    @get:Rule(order = 0)
    val runtime = object : ExternalResource() {
        override fun before() {
            app.finishFirstStart()
            StandIns.installProot(app)
            rootfs.mkdirs()
            // The on-device OpenCode server's port: a free one, on which nothing answers.
            val port = java.net.ServerSocket(0).use { it.localPort }
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", port, 1L, abi = "arm64-v8a", components = setOf("opencode")))
            StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val chat get() = compose.activity.viewModelStore["chat-claude-code-local"] as app.chat.SessionViewModel?

    private fun await(condition: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return compose.waitForIdle()
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached:\n" + compose.onRoot(useUnmergedTree = true).printToString())
    }

    private fun shows(tag: String) = compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

    /** Sends [prompt] and returns once [answer] (if any) answered its card and its run replied; the reply's text. */
    private fun send(prompt: String, card: String? = null, answer: String? = null): String {
        val replies = chat?.ui?.value?.messages.orEmpty().count { !it.isUser }
        compose.onNodeWithTag("chat-message-input").performTextInput(prompt)
        compose.onNodeWithTag("chat-send").performClick()
        if (card != null) {
            await { shows(card) }
            compose.onNodeWithTag(answer!!).performClick()
            if (card == "chat-question") compose.onNodeWithTag("chat-question-submit").performClick()
        }
        await { chat!!.ui.value.let { !it.isRunning && it.messages.count { m -> !m.isUser } > replies } }
        return chat!!.ui.value.messages.last { !it.isUser }.plainText()
    }

    @Test
    fun claudesToolCallsAskInTheChatAndTheAnswersDecide() {
        app.connections().selectConnection("claude-code-local")
        assertTrue(send("run: echo bridge-ok", "chat-permission", "chat-permission-once").endsWith("starting with: bridge-ok"))
        // Answered in the chat, the request leaves the session monitor too (no notification or waiting mark stays).
        await { app.sessionTracker().uiState.value.permissions.isEmpty() }
        assertTrue(send("run: echo bridge-ok", "chat-permission", "chat-permission-reject").contains("denied. The user declined this action"))
        assertTrue(send("run: echo bridge-ok", "chat-permission", "chat-permission-always").endsWith("starting with: bridge-ok"))
        // Allowed for good: the next call runs with no card (one would hold the run until answered).
        assertTrue(send("run: echo bridge-ok").endsWith("starting with: bridge-ok"))
        assertTrue(send("ask: Tabs or spaces?", "chat-question", "chat-question-option-No").contains("\"Tabs or spaces?\"=\"No\""))
    }
}
