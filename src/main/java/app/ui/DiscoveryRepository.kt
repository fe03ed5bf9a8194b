package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.SequenceHandler
import app.runtime.TerminalSession
import app.terminal.ServerStatus
import app.terminal.TerminalConfig
import app.terminal.TerminalEmulator
import app.terminal.TerminalServer
import app.terminal.TerminalSessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The terminal screen: a login shell of the local runtime started in [directory] (the sessions
 * outlive the screen in [sessions]), its output run through a [TerminalEmulator] into
 * [terminalState], and the local servers the shell announces (":port" chips) probed for whether
 * they still listen.
 */
class DiscoveryRepository(
    private val sessions: TerminalSessionManager,
    val config: TerminalConfig,
    val directory: String?,
) : ViewModel() {

    val terminalState = MutableStateFlow(
        TerminalUiState(emptyList(), 0, 0, StatusKind.STARTING, null, null, null, "", emptyList()),
    )

    /** Guards [session] and the emulator. */
    val sessionLock = Any()

    var session: TerminalSession? = null

    private var emulator: TerminalEmulator? = null

    /** One connection attempt at a time. */
    val locks = NamedLocks()

    private var columns = 80
    private var rows = 24

    init {
        viewModelScope.launch {
            while (true) {
                delay(SERVER_POLL_MILLIS)
                ServiceRefreshJob(this@DiscoveryRepository).run()
            }
        }
    }

    /** The screen measured [columns] x [rows] cells: connects to the shell, if not yet connected. */
    fun open(columns: Int, rows: Int) {
        this.columns = columns.coerceIn(20, 240)
        this.rows = rows.coerceIn(5, 100)
        viewModelScope.launch { TerminalConnectJob(this@DiscoveryRepository).run() }
    }

    suspend fun connectTerminal() {
        if (synchronized(sessionLock) { session } != null && terminalState.value.status == StatusKind.RUNNING) return
        val opened = try {
            withContext(Dispatchers.IO) { sessions.open(directory, columns, rows) }
        } catch (e: IllegalStateException) {
            fail(FailureKind.NOT_INSTALLED, e.message)
            return
        } catch (e: Exception) {
            fail(FailureKind.ERROR, e.message)
            return
        }
        synchronized(sessionLock) {
            session = opened
            if (emulator == null) emulator = TerminalEmulator(columns, rows)
        }
        terminalState.update { it.copy(status = StatusKind.RUNNING, exitCode = null, failureKind = null, failureDetail = null) }
        viewModelScope.launch { sessions.output(opened).collect { receive(it) } }
        viewModelScope.launch {
            val code = opened.flow.first { it != null }
            synchronized(sessionLock) { if (session === opened) session = null else return@launch }
            terminalState.update { it.copy(status = StatusKind.EXITED, exitCode = code) }
        }
    }

    private fun fail(kind: FailureKind, detail: String?) {
        terminalState.update { it.copy(status = StatusKind.FAILED, failureKind = kind, failureDetail = detail) }
    }

    /** Output of the shell: drawn by the emulator, and scanned for servers it started. */
    fun receive(text: String) {
        sendInput(SequenceHandler(text, 5))
        val ports = PORT_PATTERN.findAll(text.replace(STYLE_SEQUENCE, "")).mapNotNull { it.groupValues[1].toIntOrNull() }.filter { it in 1..65535 }.toList()
        if (ports.isNotEmpty()) {
            terminalState.update { state ->
                val known = state.servers.associateBy { it.id }.toMutableMap()
                ports.forEach { known[it] = TerminalServer(it, ServerStatus.RUNNING) }
                state.copy(servers = known.values.sortedBy { it.id })
            }
        }
    }

    /** Runs [action] on the emulator (feeding it text, clearing it) and shows the result. */
    internal fun sendInput(action: (TerminalEmulator) -> Any?) {
        val snapshot = synchronized(sessionLock) {
            val current = emulator ?: TerminalEmulator(columns, rows).also { emulator = it }
            action(current)
            current.snapshot()
        }
        terminalState.update { it.copy(lines = snapshot.lines, cursorRow = snapshot.cursorRow, cursorColumn = snapshot.cursorColumn) }
    }

    /** Ends the shell (if it still runs) and starts a new one in the same emulator. */
    fun restartSession() {
        synchronized(sessionLock) { session = null }
        sessions.close(directory)
        terminalState.update { it.copy(status = StatusKind.STARTING, exitCode = null, failureKind = null, failureDetail = null) }
        viewModelScope.launch { TerminalConnectJob(this@DiscoveryRepository).run() }
    }

    /** Marks each announced server running or stopped by whether its port on this device accepts a connection. */
    suspend fun refreshServices() {
        val servers = terminalState.value.servers
        if (servers.isEmpty()) return
        val probed = withContext(Dispatchers.IO) {
            servers.associate { it.id to if (listens(it.id)) ServerStatus.RUNNING else ServerStatus.STOPPED }
        }
        terminalState.update { state -> state.copy(servers = state.servers.map { s -> probed[s.id]?.let { s.copy(status = it) } ?: s }) }
    }

    private fun listens(port: Int): Boolean = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
        true
    } catch (e: Exception) {
        false
    }

    /** One permit per name; [acquire] waits until the holder has released it. */
    class NamedLocks {
        private val semaphores = HashMap<String, Semaphore>()

        suspend fun acquire(name: String): Semaphore =
            synchronized(semaphores) { semaphores.getOrPut(name) { Semaphore(1) } }.also { it.acquire() }
    }

    companion object {
        private const val SERVER_POLL_MILLIS = 3_000L

        /** "localhost:5173", "http://127.0.0.1:3000/", "0.0.0.0:8080" in the shell's output. */
        private val PORT_PATTERN = Regex("""(?:localhost|127\.0\.0\.1|0\.0\.0\.0|\[::1?\]):(\d{2,5})\b""")

        /** The escape sequences that colour the shell's output (a server's banner may colour its port). */
        private val STYLE_SEQUENCE = Regex("\u001b\\[[0-?]*[ -/]*[@-~]")
    }
}
