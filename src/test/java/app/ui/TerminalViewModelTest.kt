/*
 * Tests DiscoveryRepository as the terminal's view model: feeding it shell output, reading the
 * drawn lines and cursor, probing ports named in the output, and opening real shell sessions
 * through TerminalSessionManager. The first three tests use the shared field, built with
 * TerminalConfig(12) and the '/workspace/app' directory; the last installs a test runtime with a
 * scripted script command and opens two terminals on one session manager. Output arrives through
 * receive or through a TerminalSession reading a Process, and results are read from terminalState.
 */
package app.ui

import app.runtime.AgentSettingsJobsTest.Companion.script
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import app.assistant.actions.LocalRuntimeActions
import app.assistant.actions.RemoteHostActions
import app.runtime.AgentSettingsJobsTest
import app.runtime.CommandRunner
import app.runtime.TerminalSession
import app.terminal.ServerStatus
import app.terminal.TerminalConfig
import app.terminal.TerminalSessionManager
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 32: the terminal draws the shell's output and follows the servers the shell starts. */
@RunWith(RobolectricTestRunner::class)
class TerminalViewModelTest {
    /**
     * JUnit creates a new test instance for every test method, so each test gets a fresh
     * repository.
     */
    private val viewModel = DiscoveryRepository(
        TerminalSessionManager(CommandRunner(RuntimeEnvironment.getApplication())),
        TerminalConfig(12),
        "/workspace/app",
    )

    @Test
    fun outputIsDrawnAndAnnouncedServersAreProbed() {
        // One socket stays open for the whole block; the other's port is taken and closed at once,
        // so nothing listens on it.
        ServerSocket(0).use { listening ->
            val stopped = ServerSocket(0).let { it.localPort.also { _ -> it.close() } }
            // A dev server's banner colours its port, as Vite's does.
            viewModel.receive("\u001b[32mready\u001b[0m on http://localhost:\u001b[1m${listening.localPort}\u001b[22m/\r\n")
            viewModel.receive("old server 127.0.0.1:$stopped\r\n")

            // Escape sequences are kept out of the drawn text, and after two lines ended by \r\n
            // the cursor sits on row 2.
            val lines = viewModel.terminalState.value.lines
            assertEquals("ready on http://localhost:${listening.localPort}/", lines[0].text)
            assertEquals(2, viewModel.terminalState.value.cursorRow)

            // refreshServices probes each port found in the output, giving RUNNING for the
            // listening socket and STOPPED for the closed one, keyed by port number.
            runBlocking { viewModel.refreshServices() }
            val servers = viewModel.terminalState.value.servers.associate { it.id to it.status }
            assertEquals(mapOf(listening.localPort to ServerStatus.RUNNING, stopped to ServerStatus.STOPPED), servers)
        }
    }

    @Test
    fun aCharacterSplitBetweenTwoReadsOfTheShellIsDrawnWhole() {
        // In UTF-8 'caf' takes 3 bytes and é takes 2, so the first chunk of 4 bytes ends in the
        // middle of é.
        val bytes = "caf\u00e9 \u2713\r\n".toByteArray(Charsets.UTF_8)
        // The shell's pipe hands over "caf" + the first byte of "\u00e9", then the rest.
        val chunks = ArrayDeque(listOf(bytes.copyOfRange(0, 4), bytes.copyOfRange(4, bytes.size)))
        // Its input stream hands out the two chunks, one per bulk read, then -1; the single-byte
        // read throws, so only bulk reads may be used.
        val shell = object : Process() {
            override fun getOutputStream() = ByteArrayOutputStream()
            override fun getErrorStream(): InputStream = InputStream.nullInputStream()
            override fun getInputStream() = object : InputStream() {
                override fun read() = throw UnsupportedOperationException()
                override fun read(b: ByteArray, off: Int, len: Int): Int {
                    val chunk = chunks.removeFirstOrNull() ?: return -1
                    chunk.copyInto(b, off)
                    return chunk.size
                }
            }
            override fun waitFor() = 0
            override fun exitValue() = 0
            override fun destroy() {}
        }
        val session = TerminalSession(shell) {}
        // Each piece the session emits goes to receive; collect returns once the stream's -1 ends
        // the flow.
        runBlocking { session.outputFlow.collect { viewModel.receive(it) } }
        session.close()

        // é must be drawn whole, so the session has to hold its first byte until the next read
        // completes it.
        assertEquals("caf\u00e9 \u2713", viewModel.terminalState.value.lines[0].text)
    }

    @Test
    fun clearEmptiesTheScreenAndAShellThatCannotStartFails() {
        viewModel.receive("line\r\n")
        // The lambda given to sendInput calls reset on what it receives; afterwards the screen
        // holds a single empty line.
        viewModel.sendInput { it.reset() }
        assertEquals(listOf(""), viewModel.terminalState.value.lines.map { it.text })

        // This test application has no runtime, so opening the shell fails.
        viewModel.open(80, 24)
        // Waits up to 20 s, idling the main looper, for the status to turn FAILED, after which no
        // session may remain.
        val end = System.currentTimeMillis() + 20_000
        while (viewModel.terminalState.value.status != StatusKind.FAILED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(StatusKind.FAILED, viewModel.terminalState.value.status)
        assertTrue(viewModel.session == null)
    }

    @Test
    fun aShellTheScreenReturnsToShowsTheOutputOfTheNextCommand() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        // installRuntime comes from AgentSettingsJobsTest and returns the rootfs folder the fake
        // script is written into.
        val rootfs = AgentSettingsJobsTest.installRuntime(app)
        // `script` hands the shell the lines the terminal ends with a carriage return, as its pty does.
        script(File(rootfs, "usr/bin/script"), "exec bash -c 'while IFS= read -r -d \"\$(printf \"\\r\")\" line; do eval \"\$line\"; done'")
        val sessions = TerminalSessionManager(CommandRunner(app))
        // Types the command through RemoteHostActions and submits it through LocalRuntimeActions,
        // each built with the terminal, its class, a method name and that method's JVM descriptor,
        // then polls up to 10 s for a line containing output; on failure the message lists every
        // line.
        fun run(terminal: DiscoveryRepository, command: String, output: String) {
            RemoteHostActions(1, terminal, DiscoveryRepository::class.java, "updateInput", "updateInput(Ljava/lang/String;)V", 0, 8)(command)
            LocalRuntimeActions(0, terminal, DiscoveryRepository::class.java, "submit", "submit()V", 0, 15)()
            val end = System.currentTimeMillis() + 10_000
            while (terminal.terminalState.value.lines.none { it.text.contains(output) } && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue(terminal.terminalState.value.lines.joinToString { it.text }, terminal.terminalState.value.lines.any { it.text.contains(output) })
        }
        // Creates a terminal on the shared session manager, puts it in the given ViewModelStore
        // under 'terminal' so clearing the store clears it, opens an 80x24 screen and waits about
        // 5 s for RUNNING.
        fun open(store: ViewModelStore): DiscoveryRepository {
            val terminal = DiscoveryRepository(sessions, TerminalConfig(12), "/workspace")
            store.put("terminal", terminal)
            terminal.open(80, 24)
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (terminal.terminalState.value.status == StatusKind.RUNNING) return terminal
                Thread.sleep(10)
            }
            throw AssertionError(terminal.terminalState.value.toString())
        }
        // The second terminal opens on the same manager and directory after the first store is
        // cleared, and must still run a command and show its output.
        try {
            val first = ViewModelStore()
            run(open(first), "echo one", "one")
            // Leaving the terminal clears its screen's view model; the shell goes on.
            first.clear()
            run(open(ViewModelStore()), "echo two", "two")
        } finally {
            // Closes the '/workspace' session whether or not the steps above passed.
            sessions.close("/workspace")
        }
    }

}
