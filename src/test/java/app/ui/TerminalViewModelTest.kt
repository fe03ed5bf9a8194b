package app.ui

import android.os.Looper
import app.runtime.CommandRunner
import app.runtime.TerminalSession
import app.terminal.ServerStatus
import app.terminal.TerminalConfig
import app.terminal.TerminalSessionManager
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
    private val viewModel = DiscoveryRepository(
        TerminalSessionManager(CommandRunner(RuntimeEnvironment.getApplication())),
        TerminalConfig(12),
        "/workspace/app",
    )

    @Test
    fun outputIsDrawnAndAnnouncedServersAreProbed() {
        ServerSocket(0).use { listening ->
            val stopped = ServerSocket(0).let { it.localPort.also { _ -> it.close() } }
            viewModel.receive("\u001b[32mready\u001b[0m on http://localhost:${listening.localPort}/\r\n")
            viewModel.receive("old server 127.0.0.1:$stopped\r\n")

            val lines = viewModel.terminalState.value.lines
            assertEquals("ready on http://localhost:${listening.localPort}/", lines[0].text)
            assertEquals(2, viewModel.terminalState.value.cursorRow)

            runBlocking { viewModel.refreshServices() }
            val servers = viewModel.terminalState.value.servers.associate { it.id to it.status }
            assertEquals(mapOf(listening.localPort to ServerStatus.RUNNING, stopped to ServerStatus.STOPPED), servers)
        }
    }

    @Test
    fun aCharacterSplitBetweenTwoReadsOfTheShellIsDrawnWhole() {
        val bytes = "caf\u00e9 \u2713\r\n".toByteArray(Charsets.UTF_8)
        // The shell's pipe hands over "caf" + the first byte of "\u00e9", then the rest.
        val chunks = ArrayDeque(listOf(bytes.copyOfRange(0, 4), bytes.copyOfRange(4, bytes.size)))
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
        runBlocking { session.outputFlow.collect { viewModel.receive(it) } }
        session.close()

        assertEquals("caf\u00e9 \u2713", viewModel.terminalState.value.lines[0].text)
    }

    @Test
    fun clearEmptiesTheScreenAndAShellThatCannotStartFails() {
        viewModel.receive("line\r\n")
        viewModel.sendInput { it.reset() }
        assertEquals(listOf(""), viewModel.terminalState.value.lines.map { it.text })

        // This test application has no runtime, so opening the shell fails.
        viewModel.open(80, 24)
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (viewModel.terminalState.value.status == StatusKind.FAILED) return@repeat
            Thread.sleep(10)
        }
        assertEquals(StatusKind.FAILED, viewModel.terminalState.value.status)
        assertTrue(viewModel.session == null)
    }
}
