package app.runtime

import app.runtime.AgentSettingsJobsTest.Companion.script
import android.os.Looper
import app.agent.status.Connected
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.finishFirstStart
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import app.agent.status.Stopped
import java.net.InetAddress
import java.net.ServerSocket

/**
 * Jobs 9, 13, 14 and 15 from the start: drawer, Settings, the on-device runtime's page and the
 * Claude Code, Codex and Antigravity pages under Agents, over the stand-in runtime of the runtime
 * tests (a proot that runs the root filesystem's scripts, and stand-in agent CLIs).
 */
@RunWith(RobolectricTestRunner::class)
class RuntimePagesFromMainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val rootfs get() = app.codexClient.rootfs

    @get:Rule(order = 0)
    val runtime = object : ExternalResource() {
        override fun before() {
            app.finishFirstStart()
            StandIns.installProot(app)
            rootfs.mkdirs()
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "antigravity", "codex")))
            StandIns.cli(File(rootfs, "usr/local/bin/agy"), "agy.js")
            File(rootfs, AntigravityInstaller.VERSION_PATH).apply { parentFile?.mkdirs() }.writeText("1.6.0")
            StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js")
            StandIns.cli(File(rootfs, "usr/local/bin/codex"), "codex.js")
            CodexSignInTest.signIn(rootfs)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Ends the stand-in programs the pages started (the Codex app-server keeps running otherwise). */
    @After
    fun stopStandIns() {
        val mine = app.filesDir.path
        ProcessHandle.current().descendants()
            .filter { process -> process.info().arguments().map { args -> args.any { it.contains(mine) } }.orElse(false) || process.info().commandLine().map { it.contains(mine) }.orElse(false) }
            .forEach { it.destroyForcibly() }
    }

    private val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }

    /** Drawer, Settings, then each of [rows] (the drawer's own runtime rows stay off screen). */
    private fun open(vararg rows: String) {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        for (row in rows) compose.onAllNodes(hasText(row) and hasClickAction()).filterToOne(onScreen).run { if (row != "Agents") performClick() else performScrollTo().performClick() }
    }

    private fun await(condition: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return compose.waitForIdle()
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached:\n" + compose.onRoot(useUnmergedTree = true).printToString())
    }

    private fun shown(text: String) = await { compose.onAllNodes(hasText(text, substring = true)).filter(onScreen).fetchSemanticsNodes().isNotEmpty() }

    // Job 9: the runtime page shows the installed runtime; deleting it removes its files.
    @Test
    fun runtimePageDeletesTheRuntime() {
        open("On-device runtime")
        shown("Version: 1.2.3")
        compose.onNodeWithText("Delete runtime").performScrollTo().performClick()
        // The confirmation dialog's own button.
        compose.onAllNodes(hasText("Delete runtime") and hasClickAction())[1].performClick()
        // Android runs the runtime service with what the page asked of it.
        val request = shadowOf(app).nextStartedService
        assertEquals(LocalRuntimeService.ACTION_DELETE, request.action)
        val service = Robolectric.buildService(LocalRuntimeService::class.java, request).create().startCommand(0, 1)
        try {
            await { !rootfs.exists() }
        } finally {
            service.destroy()
        }
    }

    // Job 12: the OpenCode page's Stop stops the runtime the runtime service runs, and the service's
    // watchdog (a look every 5 s, a restart after three looks at a runtime gone Stopped) leaves it stopped.
    @Test
    fun openCodePageStopsTheServicesRuntimeForGood() {
        ReflectionHelpers.setField(app.codexClient, "deviceAbi", "arm64-v8a")
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", port, 1L, abi = "arm64-v8a", components = setOf("opencode")))
        val node = System.getenv("PATH").orEmpty().split(':').map { File(it, "node") }.first { it.canExecute() }
        script(File(rootfs, "usr/local/bin/opencode"), "exec '$node' -e \"require('net').createServer(() => {}).listen(+process.argv[1], '127.0.0.1')\" \"${'$'}5\"")
        open("Agents", "OpenCode")
        val manager = app.runtimeManager()
        val service = Robolectric.buildService(LocalRuntimeService::class.java).create().startCommand(0, 1)
        try {
            shown("Status: Running")
            compose.onNodeWithText("Stop").performClick()
            await { manager.status() is Stopped }
            val until = System.currentTimeMillis() + 17_000
            await { System.currentTimeMillis() > until || manager.status() !is Stopped }
            assertEquals(Stopped("1.2.3", port), manager.status())
        } finally {
            manager.server?.stop()
            service.destroy()
        }
    }

    // Job 13: the Claude Code page shows the version the CLI reports; the permission mode picked is the one Claude runs with.
    @Test
    fun claudePageSetsThePermissionMode() {
        open("Agents", "Claude Code")
        shown("Installed, version 2.0.1")
        compose.onNodeWithText("Plan only").performClick()
        await { app.claudeCodeManager.service.options.value == ConfigOption.PLAN }
        // Full access asks first, as the first commit's mode selector does; cancelled, the mode stays.
        compose.onNodeWithText("Full access (never ask)").performScrollTo().performClick()
        shown("Skip all permission prompts?")
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        assertEquals(ConfigOption.PLAN, app.claudeCodeManager.service.options.value)
        compose.onNodeWithText("Full access (never ask)").performScrollTo().performClick()
        compose.onNodeWithText("Confirm").performClick()
        await { app.claudeCodeManager.service.options.value == ConfigOption.BYPASS_PERMISSIONS }
    }

    // Job 13: the Claude Code page's Sign in first tells where Claude's sign-in goes, as the first commit's
    // ClaudeScreens.SignInButton does; the sign-in starts once that notice is confirmed.
    @Test
    fun claudePageSignsInAfterItsNotice() {
        open("Agents", "Claude Code")
        shown("Installed, version 2.0.1")
        compose.onNodeWithText("Sign in").performClick()
        shown("Sign in to Claude")
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        assertEquals(LoggedOut, app.claudeCodeManager.uiState.value.auth)
        compose.onNodeWithText("Sign in").performClick()
        compose.onNodeWithText("Confirm").performClick()
        await { app.claudeCodeManager.uiState.value.auth != LoggedOut }
    }

    // Job 13: the Claude Code page's Update updates the CLI with npm and tells the version it went to from the one before.
    @Test
    fun claudePageUpdatesClaudeCode() {
        // The npm stand-in, whose package of Claude Code is a newer one, puts it into /usr/local/bin.
        StandIns.copy("npm.sh", File(rootfs, "usr/bin/npm"))
        script(File(rootfs, "usr/lib/npm-packages/@anthropic-ai/claude-code/claude"), "echo '2.0.2 (Claude Code)'")
        open("Agents", "Claude Code")
        shown("Installed, version 2.0.1")
        compose.onNodeWithText("Update").performClick()
        shown("Installed, version 2.0.2")
        await { app.claudeCodeManager.uiState.value.lastUpdate == ClaudeCodeUpdateResult.Updated("2.0.2", "2.0.1") }
    }

    // Job 14: the Codex page shows the version and account the app-server reports; signing out logs Codex out, signing in shows the account again.
    @Test
    fun codexPageSignsOut() {
        open("Agents", "Codex")
        shown("Installed, version 0.50.0")
        shown("Sign out")
        compose.onNodeWithText("Sign out").performClick()
        await { !File(rootfs, "root/.codex/auth.json").exists() && !app.agentAccountManager().state.value.signedIn }
        // Signing in again through ChatGPT: once the browser has been on the sign-in page, Codex reports the sign-in and the page shows the account again.
        compose.onNodeWithText("Sign in").performClick()
        shown("Sign in with ChatGPT")
        compose.onNodeWithText("Sign in with ChatGPT").performClick()
        shown("Open sign-in page")
        compose.onNodeWithText("Open sign-in page").performClick()
        java.net.URL(shadowOf(app).nextStartedActivity.data.toString()).readText()
        // The sign-in dialog asks Codex once a second: the clock moves on while we wait.
        await { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); app.agentAccountManager().state.value.signedIn }
        shown("Sign out")
    }

    // Job 15: the Antigravity page signs in with the code from the browser page.
    @Test
    fun antigravityPageSignsIn() {
        open("Agents", "Antigravity")
        shown("Installed, version 1.6.0")
        compose.onNodeWithText("Sign in").performClick()
        shown("Submit code")
        val page = (app.antigravity().state.value.auth as AwaitingBrowser).url
        compose.onAllNodes(hasSetTextAction()).filterToOne(onScreen).performTextInput(page.substringAfter("state=").substringBefore('&'))
        compose.onNodeWithText("Submit code").performClick()
        await { File(rootfs, AntigravityLogin.TOKEN_PATH).isFile }
    }

    // Job 54: the Codex row picked in the drawer is checked, and its status is what the check found (not Checking).
    @Test
    fun codexRowPickedInTheDrawerShowsItsHealth() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onAllNodes(hasText("Codex") and hasClickAction()).filterToOne(onScreen).performClick()
        val codex = app.connections().selectedFlow.value!!
        assertEquals("codex-local", codex.id)
        await { codex.statusFlow.value == Connected("0.50.0") }
    }

    // Job 28: Workspaces names each runtime's version with its own agent, not OpenCode.
    @Test
    fun workspacesNameEachRuntimesVersionWithItsAgent() {
        // The page's device storage checks need a shared storage folder, which the test device lacks.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(File(app.cacheDir, "sdcard").apply { mkdirs() }.path)
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Workspaces") and hasClickAction()).performClick()
        shown("Connected, Claude Code 2.0.1")
        // Codex and Antigravity are checked once picked.
        for ((row, version) in listOf("Codex" to "0.50.0", "Antigravity" to "1.6.0")) {
            compose.onAllNodes(hasText(row) and hasClickAction()).filterToOne(onScreen).performClick()
            shown("Connected, $row $version")
        }
    }
}
