package app.navigation

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import app.agent.status.Ready
import app.runtime.AntigravityLogin
import app.runtime.StandIns
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.await
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.finishFirstStart
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Jobs 33, 20 and 24 from the chat: the session tools of a chat on this device list the dev servers the chat
 * links to while they answer, and check them again each time they open (the stand-in runtime of
 * the runtime tests, whose Claude Code names the dev server in its reply).
 */
@RunWith(RobolectricTestRunner::class)
class ChatPreviewsTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val devServer = LocalServer().apply { on("GET", "/", 200, "<title>Shop</title>") }

    /** The on-device OpenCode server's port: a free one, on which nothing answers. */
    private val runtimePort = java.net.ServerSocket(0).use { it.localPort }

    @get:Rule(order = 0)
    val runtime = object : ExternalResource() {
        override fun before() {
            app.finishFirstStart()
            StandIns.installProot(app)
            val rootfs = app.codexClient.rootfs.apply { mkdirs() }
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", runtimePort, 1L, abi = "arm64-v8a", components = setOf("opencode", "antigravity")))
            // agy (signed in) and claude record their arguments in runs.txt.
            StandIns.cli(File(rootfs, "usr/local/bin/agy"), "agy.js", "echo \"${'$'}*\" >> '$runs'")
            File(rootfs, AntigravityLogin.TOKEN_PATH).apply { parentFile?.mkdirs() }.writeText("token")
            StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js", "echo \"${'$'}*\" >> '$runs'")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() {
        app.connections().select(null)
        devServer.close()
    }

    private fun await(condition: () -> Boolean) = compose.await(devServer, condition)

    private val runs get() = File(app.codexClient.rootfs, "runs.txt")

    private fun previewListed() = compose.onAllNodesWithText(devServer.baseUrl).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aDevServerThatStoppedLeavesTheSessionTools() {
        app.connections().selectConnection("claude-code-local")
        // The on-device runtime serves the workspace's dev servers.
        app.runtimeManager().state.value = Ready("1.2.3", runtimePort)
        compose.onNodeWithTag("chat-message-input").performTextInput("start the shop at ${devServer.baseUrl}")
        compose.onNodeWithTag("chat-send").performClick()
        await { compose.onAllNodesWithText("You said: \"start the shop at ${devServer.baseUrl}\"", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Job 24: the composer's status shows Claude's subscription usage, the run's two readings merged (this first prompt
        // used 10% of the stand-in's five hours and 2% of its week).
        await { compose.onAllNodesWithText("claude 6%", substring = true).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithTag("chat-tools").performClick()
        await { previewListed() }
        Espresso.pressBack()

        devServer.close()
        compose.onNodeWithTag("chat-tools").performClick()
        await { !previewListed() }
    }

    // Job 20: a chat of Antigravity or Claude Code offers its agent's permission mode, as the first commit's chat route hands
    // the controller's mode and its setter bound to the chat's session (ServiceModeHandler/ModeChangeHandler kind 2); the mode
    // picked goes with the session's next run.
    @Test
    fun anAntigravityChatsPermissionModeGoesWithItsNextRun() {
        app.connections().selectConnection("antigravity-local")
        // Picked before the chat has a session, the mode is the one its new session starts with (the first commit's
        // SessionRecordWriter), then picked again for the session.
        pickAndSend("chat-permission-mode", "plan", "Plan a week in Kyoto")
        val chat = { compose.activity.viewModelStore["chat-antigravity-local"] as app.chat.SessionViewModel? }
        val prompts = { if (runs.isFile) runs.readLines().filter { "stream-json" in it } else emptyList() }
        await { prompts().isNotEmpty() && chat()?.ui?.value?.let { it.sessionId != null && !it.isRunning && it.messages.any { m -> !m.isUser } } == true }
        pickAndSend("chat-permission-mode", "full-access", "And food?")
        await { prompts().size == 2 }
        assertTrue(prompts()[0].contains("--approval-mode plan"))
        assertTrue(prompts()[1].contains("--approval-mode yolo"))
    }

    @Test
    fun aClaudeChatsPermissionModeGoesWithItsRun() {
        app.connections().selectConnection("claude-code-local")
        pickAndSend("chat-permission-mode", "plan", "clean the build")
        await { runs.isFile && runs.readText().contains("-p --output-format") }
        assertTrue(runs.readText().contains("--permission-mode plan"))
    }

    // Job 24: a Claude chat picks its session's system prompt from Claude Code's presets, as the first commit's chat route
    // offers them (ChatActionDispatcher kind 16: staged for the session the next prompt starts, applied to it once made);
    // the prompt new sessions get stays as it was.
    @Test
    fun aClaudeChatsSystemPromptGoesWithItsRun() {
        app.claudeCodeController.settings.save("Pirate", "Talk like a pirate")
        app.connections().selectConnection("claude-code-local")
        pickAndSend("chat-system-prompt", "Pirate", "hello")
        await { runs.isFile && runs.readText().contains("-p --output-format") }
        assertTrue(runs.readText().contains("--append-system-prompt Talk like a pirate"))
        assertEquals(null, app.claudeCodeController.settings.selectedId.value)
    }

    /** Picks [entry] from the chat's [menu] once it shows, then sends [text]. */
    private fun pickAndSend(menu: String, entry: String, text: String) {
        await { compose.onAllNodesWithTag(menu).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(menu).performClick()
        compose.onNodeWithTag("$menu-$entry").performClick()
        compose.onNodeWithTag("chat-message-input").performTextInput(text)
        compose.onNodeWithTag("chat-send").performClick()
    }
}
