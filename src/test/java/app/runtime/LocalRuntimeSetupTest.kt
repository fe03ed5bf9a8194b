package app.runtime

import android.net.nsd.NsdServiceInfo
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.printToString
import androidx.compose.ui.text.input.ImeAction
import app.agent.status.Ready
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import java.io.File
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
 * Jobs 8, 9, 10, 11, 13, 29 and 30 from the app's start, against the stand-ins of stubs/: the on-device setup
 * installs OpenCode and Claude Code from the release stand-in and starts OpenCode through the proot
 * stand-in; its chat, the terminal, a cloned project's chat, the runtime page and a Claude Code chat
 * then work on it, all with the guest's paths.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeSetupTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    @get:Rule(order = 0)
    val device = object : ExternalResource() {
        override fun before() {
            StandIns.onDevice(app)
        }

        override fun after() {
            app.runtimeManager().server?.stop()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun await(seconds: Int = 60, condition: () -> Boolean) {
        repeat(seconds * 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return compose.waitForIdle()
            Thread.sleep(10)
        }
        val logs = File(app.runtimeDir, "logs").listFiles().orEmpty().joinToString("\n") { it.name + ":\n" + it.readText().takeLast(2000) }
        throw AssertionError("condition not reached; runtime ${app.runtimeManager().status.value}\n$logs\n" + compose.onRoot(useUnmergedTree = true).printToString())
    }

    private val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }

    private fun transcriptShows(text: String, seconds: Int = 60) = await(seconds) { compose.onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("chat-transcript"))).fetchSemanticsNodes().isNotEmpty() }

    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Opens the drawer and picks its [row]. */
    private fun drawer(row: String) {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onAllNodes(hasText(row) and hasClickAction()).filterToOne(onScreen).performClick()
    }

    private fun shown(text: String) = await { compose.onAllNodes(hasText(text, substring = true)).filter(onScreen).fetchSemanticsNodes().isNotEmpty() }

    /** The on-device setup from the app's start, with Claude Code; [then] runs on the ready runtime. */
    private fun setUpOnTheDevice(then: (Ready) -> Unit) = StandIns.setUpOnTheDevice(app, compose, { await(condition = it) }, then)

    @Test
    fun theSetupsInstallRunsTheRuntimeForTheChatsTheTerminalAndThePage() = setUpOnTheDevice { ready ->
        // A prompt in a chat on "On this device" gets the stand-in model's reply.
        drawer("OpenCode")
        compose.onNodeWithTag("chat-message-input").performTextInput("Plan a week in Kyoto")
        compose.onNodeWithTag("chat-send").performClick()
        // The real OpenCode server leaves the requests that come just as it starts listening unanswered: the app's
        // first ones (those of the ready runtime's checks) wait out their 60 s read timeout.
        transcriptShows("You said: \"Plan a week in Kyoto\" (5 words).", seconds = 150)

        // The terminal opens a shell in the runtime's workspace and runs a command there.
        terminal("pwd > terminal.txt; echo made $((6 * 7))")
        shown("made 42")
        assertEquals("/workspace\n", File(app.runtimeDir, "workspace/terminal.txt").readText())
        back()

        // A repository cloned on the device becomes a project whose chat gets the model's reply.
        val origin = File(app.cacheDir, "origin/notes").apply { mkdirs() }
        File(origin, "NOTES.md").writeText("notes\n")
        for (git in listOf(listOf("init", "-q"), listOf("add", "NOTES.md"), listOf("-c", "user.name=t", "-c", "user.email=t@example.com", "commit", "-q", "-m", "first")))
            assertEquals(0, ProcessBuilder(listOf("git") + git).directory(origin).start().waitFor())
        drawer("Workspaces")
        compose.onNodeWithText("Clone a repository").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Repository URL")).performTextInput("file://" + origin.path)
        compose.onNodeWithText("Clone").performClick()
        shown("/workspace/notes")
        back()
        drawer("notes")
        compose.onNodeWithTag("chat-message-input").performTextInput("What is in NOTES.md?")
        compose.onNodeWithTag("chat-send").performClick()
        transcriptShows("You said: \"What is in NOTES.md?\" (4 words).")

        // The runtime page shows it running with its version.
        runtimePage()
        shown("Version: ${ready.version}")
        shown("Running")
        back()
        back()

        // A Claude Code chat sends the prompt to the claude stand-in and shows its answer.
        drawer("Claude Code")
        compose.onNodeWithTag("chat-message-input").performTextInput("Review the diff")
        compose.onNodeWithTag("chat-send").performClick()
        transcriptShows("You said: \"Review the diff\" (3 words).")

        // Workspaces on this device lists the runtime's projects only.
        drawer("Workspaces")
        shown("/workspace/notes")
        assertEquals(setOf("/workspace/notes", "/workspace"), compose.onAllNodes(hasText("/", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }.filter { it.startsWith("/") }.toSet())
    }

    /** Opens the open chat's terminal and runs [command] there. */
    private fun terminal(command: String) {
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithText("Terminal").performClick()
        val input = hasSetTextAction() and hasImeAction(ImeAction.Send)
        await { compose.onAllNodes(input).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(input).performTextInput(command)
        compose.onNode(input).performImeAction()
    }

    /** Settings' On-device runtime page, once it shows the wireless-debugging link. */
    private fun runtimePage() {
        drawer("Settings")
        compose.onAllNodes(hasText("On-device runtime") and hasClickAction()).filterToOne(onScreen).performClick()
        await { compose.onAllNodes(hasText("Disconnect")).fetchSemanticsNodes().isNotEmpty() }
    }

    // Job 10: the runtime page pairs the runtime's adb (the stand-in that apk installs for android-tools)
    // with Wireless debugging, connects to the debugging port the network announces and disconnects.
    @Test
    fun wirelessDebuggingPairsConnectsAndDisconnectsTheRuntimesAdb() = setUpOnTheDevice {
        runtimePage()
        compose.onNode(hasSetTextAction() and hasText("Pairing port")).performScrollTo().performTextInput("37123")
        val code = hasSetTextAction() and hasText("Pairing code")
        compose.onNode(code).performTextInput("12ab")
        compose.onNodeWithText("Pair").performScrollTo().assertIsNotEnabled()
        compose.onNode(code).performTextClearance()
        compose.onNode(code).performTextInput("123456")
        compose.onNodeWithText("Pair").performClick()
        shown("Paired (pairing port 37123); looking for the debugging port")
        val discovery = app.networkDiscovery()
        await { discovery.discoveryListener != null }
        // What Android's network service discovery reports once Wireless debugging announces its port.
        discovery.discoveryListener!!.onServiceFound(NsdServiceInfo().apply { serviceType = "_adb-tls-connect._tcp"; serviceName = "phone"; port = 41_000 })
        shown("Connected on port 41000; the agents can drive this phone")
        back()
        back()

        drawer("OpenCode")
        terminal("echo \"adb: $(adb get-state)\"")
        shown("adb: device")
        back()

        runtimePage()
        compose.onNodeWithText("Disconnect").performScrollTo().performClick()
        await { app.agentConfig.savedPort() == null && compose.onAllNodes(hasText("Connected on port", substring = true)).fetchSemanticsNodes().isEmpty() }
    }
}
