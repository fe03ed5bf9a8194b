package app.runtime

import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The agent runtimes' session lists after a restart: the process is gone and a new store reads the saved records back, as the app does at its start. */
@RunWith(RobolectricTestRunner::class)
class AgentSessionsRestartTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()

    // Job 15: a new Antigravity chat keeps its times in the session list (its record was saved in the millisecond it was made).
    @Test
    fun aNewAntigravitySessionKeepsItsTimes() = runBlocking {
        app.antigravityTarget.createSession("/workspace", null)
        val session = app.antigravityTarget.createSession("/workspace", null)
        Thread.sleep(5)
        val reloaded = AntigravityBackend(SessionManager(app.runtimeDir, app.codexClient::installedRuntime) { null })
        assertEquals(app.antigravityTarget.session(session.id).time, reloaded.session(session.id).time)
    }

    // Job 14: a Codex sessions file that cannot be read is kept aside, not replaced by the next save.
    @Test
    fun anUnreadableCodexSessionsFileIsKeptAsideNotOverwritten() {
        val baseDir = app.codexClient.baseDir.apply { mkdirs() }
        File(baseDir, "codex-sessions.json").writeText("[{\"id\":")
        LocalAgentEngine(app.codexClient).createSession("/workspace", null)
        assertEquals("[{\"id\":", File(baseDir, "codex-sessions.json.unreadable").readText())
    }
}
