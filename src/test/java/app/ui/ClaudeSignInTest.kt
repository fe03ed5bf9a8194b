package app.ui

import app.runtime.AgentSettingsJobsTest.Companion.script
import androidx.test.core.app.ApplicationProvider
import app.runtime.AgentSettingsJobsTest
import app.runtime.AwaitingBrowserInfo
import app.runtime.ContextHolder
import app.runtime.LoggedOut
import app.runtime.SignedInAccount
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs 7 and 13: the Claude Code sign-in the settings and the setup wizard start through the
 * workspace view model runs `claude auth login` in the runtime (a stand-in proot and `script`).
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
        // `script -qefc COMMAND /dev/null` runs COMMAND, whose /usr paths lie in the root filesystem.
        script(File(rootfs, "usr/bin/script"), "exec /bin/sh -c \"\$(printf %s \"\$2\" | sed \"s#/usr/#\$PWD/usr/#g\")\"")
        script(File(rootfs, "usr/bin/claude"), "case \"\$1\" in auth) $LOGIN ;; *) echo '2.0.1 (Claude Code)' ;; esac")
    }

    private fun <T> await(flow: StateFlow<T>, predicate: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(predicate) } }

    @Test
    fun signInWaitsForTheCodeFromThePageAndASecondTapKeepsIt() {
        val session = manager.service.loginSession
        viewModel.beginClaudeSignIn()
        val waiting = await(session.state) { it is AwaitingBrowserInfo } as AwaitingBrowserInfo
        assertEquals("https://claude.ai/oauth/authorize?code=true", waiting.url)
        val process = session.process

        viewModel.beginClaudeSignIn()
        assertSame(process, session.process)

        viewModel.submitClaudeSignInCode(" good ")
        assertEquals("me@example.com", (await(manager.uiState) { it.auth is SignedInAccount }.auth as SignedInAccount).account)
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
        assertEquals("", session.output.toString())
    }

    private companion object {
        /** Claude keeps its account in ~/.claude.json; inside proot a path is under the rootfs, where this stand-in runs. */
        const val LOGIN = """echo "Visit https://claude.ai/oauth/authorize?code=true to sign in"; read code; if [ "${'$'}code" = good ]; then mkdir -p "./${'$'}HOME" && echo '{"oauthAccount":{"emailAddress":"me@example.com"}}' > "./${'$'}HOME/.claude.json"; fi; exit 0"""
    }
}
