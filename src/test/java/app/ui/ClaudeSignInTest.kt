package app.ui

import androidx.test.core.app.ApplicationProvider
import app.runtime.AgentSettingsJobsTest
import app.runtime.AwaitingBrowserInfo
import app.runtime.ContextHolder
import app.runtime.LoggedOut
import app.runtime.SignedInAccount
import app.runtime.StandIns
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs 7 and 13: the Claude Code sign-in the settings and the setup wizard start through the
 * workspace view model runs `claude auth login` in the runtime (the proot and claude stand-ins, and this machine's `script`).
 */
@RunWith(RobolectricTestRunner::class)
class ClaudeSignInTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val rootfs get() = app.codexClient.rootfs
    private val manager get() = app.claudeCodeManager
    private val viewModel by lazy {
        WorkspaceViewModel(
            app.connections(), app.providerStatusManager(), app.runtimeManager(), ContextHolder(app), app.agentConfig,
            File(app.runtimeDir, "workspace"), "invalid", manager,
        )
    }

    @Before
    fun installFakeRuntime() {
        AgentSettingsJobsTest.installRuntime(app)
        StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js")
    }

    private fun <T> await(flow: StateFlow<T>, predicate: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(predicate) } }

    @Test
    fun signInWaitsForTheCodeFromThePageAndASecondTapKeepsIt() {
        val session = manager.service.loginSession
        viewModel.beginClaudeSignIn()
        val waiting = await(session.state) { it is AwaitingBrowserInfo } as AwaitingBrowserInfo
        val process = session.process

        viewModel.beginClaudeSignIn()
        assertSame(process, session.process)

        // The code the sign-in page shows (the stand-in's: its state).
        viewModel.submitClaudeSignInCode(" ${waiting.url.substringAfter("state=")} ")
        val signedIn = await(manager.uiState) { it.auth is SignedInAccount }.auth as SignedInAccount
        assertEquals(session.readSignedInEmail(), signedIn.account)
    }

    @Test
    fun aCancelledSignInEndsTheCliAndSignsOut() {
        val session = manager.service.loginSession
        viewModel.beginClaudeSignIn()
        await(session.state) { it is AwaitingBrowserInfo }
        val process = session.process!!

        viewModel.cancelClaudeSignIn()
        assertSame(LoggedOut, session.state.value)
        process.waitFor()
        // Of the sign-in's output nothing stays (the terminal's last words, as it is ended, may still come).
        assertFalse(session.output.contains("https://"))
    }
}
