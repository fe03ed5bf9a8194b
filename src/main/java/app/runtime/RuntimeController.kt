/*
 * Drives install, update, sign-in and agent-mode changes for the Antigravity CLI and exposes one
 * screen state built from uiState, the backend's login state flow and its settings flow. Install
 * and update share a guard: each returns early while uiState holds InstallingProgress and sets it
 * before launching its worker on scope. Sign-in methods lock the login object and write to the
 * login handle's process. Several methods only forward to others under another name.
 */
package app.runtime

import app.model.AgentService
import app.runtime.SessionManager as AgySessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AntigravityController(
    val installer: AlyaBootstrap,
    val backend: AntigravityBackend,
    val agySession: AgySessionClient,
    val scope: CoroutineScope,
) {
    val uiState = MutableStateFlow(UiState())

    /**
     * Starts eagerly, so collection begins at construction; readers see a default UiState until
     * every source has emitted once.
     */
    val state: StateFlow<UiState> = combine(
        uiState,
        backend.store.login.stateFlow,
        backend.settingsFlow,
        UiStateCombiner(),
    ).stateIn(scope, SharingStarted.Eagerly, UiState())

    /**
     * Property initializers and init blocks run in declaration order, so uiState and state exist
     * here while runtimeState below is assigned only after this block.
     */
    init {
        scope.launch(block = InitialInstallCheck(this))
        scope.launch(block = RuntimeStateWatch(this))
    }

    /**
     * Changes nothing unless a runtime is installed and its usr/local/bin/agy is an executable
     * file.
     */
    fun refreshInstallation() {
        val root = installer.installedRuntime()?.rootDirectory ?: return
        val agy = root.resolve("usr/local/bin/agy")
        if (agy.isFile && agy.canExecute()) {
            val version = backend.store.agyVersion()
            val current = uiState.value
            // The positional arguments fill UiState's first three parameters; an install in
            // progress is kept, otherwise a null version gives InstallMissing and any other
            // version InstallComplete.
            uiState.value = current.copy(
                true,
                version,
                if (current.install is InstallingProgress) current.install
                else if (version != null) InstallComplete(version) else InstallMissing,
            )
            val store = backend.store
            if (store.accounts().isNotEmpty()) {
                val loginState = store.login.state
                if (loginState.value is LoginUnavailable) {
                    loginState.value = LoginAvailable()
                }
            }
        }
    }

    fun startLogin() {
        val login = backend.store.login
        val handle = login.handle
        // A live sign-in process keeps its current state; LoginStart is launched in both cases.
        if (handle == null || !handle.process.isAlive) {
            login.state.value = LoginIdle
        }
        scope.launch(block = LoginStart(this))
    }

    fun install(agents: Set<AgentService>, fullDevelopmentTools: Boolean) {
        // Setting InstallingProgress before the launch makes any later call return here while that
        // state remains.
        if (uiState.value.install is InstallingProgress) return
        uiState.value = uiState.value.copy(install = InstallingProgress(0f, ""))
        scope.launch(block = AgentInstall(this, agents, fullDevelopmentTools))
    }

    fun setMode(mode: AgentMode, sessionId: String?) {
        // The in-memory mode changes first; a failed file write is swallowed, and records are
        // saved only when sessionId names a known record.
        backend.modeState.value = mode
        val modeFile = backend.modeFile
        runCatching {
            modeFile.parentFile?.mkdirs()
            modeFile.writeText(mode.name)
        }
        if (sessionId != null) {
            val store = backend.store
            val records = store.records
            val record = records[sessionId]
            if (record != null) {
                records[sessionId] = record.copy(permissionMode = mode.name)
                store.saveRecords()
            }
        }
    }

    fun submitLoginCode(code: String) {
        val login = backend.store.login
        // Same lock as cancelAuth, so the handle cannot be cleared and destroyed mid-write; no
        // handle or a blank code leaves the state untouched.
        synchronized(login) {
            val handle = login.handle ?: return
            val trimmed = code.trim()
            if (trimmed.isEmpty()) return
            login.state.value = LoginSubmitting
            val error = runCatching {
                val output = handle.process.outputStream
                // The login prompt expects a carriage return after the code.
                output.write("$trimmed\r".toByteArray(Charsets.UTF_8))
                // Pushes the code to the process now rather than leaving it buffered.
                handle.process.outputStream.flush()
            }.exceptionOrNull()
            if (error != null) {
                login.state.value = LoginFailed(error.message ?: "Could not submit the Antigravity code", handle.url)
            } else {
                login.scope.launch(block = LoginCodeWatch(login, handle))
            }
        }
    }

    /** Downloads and installs the Antigravity CLI; [statusUpdateCoroutine] runs it for an update. */
    val runtimeState = AntigravityInstaller(installer)

    val agentContext: AntigravityController get() = this

    val cache get() = backend.store

    fun setInstallProgress(fraction: Float) {
        uiState.value = uiState.value.copy(install = InstallingProgress(fraction, ""))
    }

    /** The setup wizard's install: the environment when missing, then the CLI. */
    fun installAndStart(agents: Set<AgentService>, fullDevelopmentTools: Boolean) = install(agents, fullDevelopmentTools)

    fun install() = install(setOf(AgentService.ANTIGRAVITY), false)

    /** Installs the newest CLI release; one install or update runs at a time. */
    fun update() {
        if (uiState.value.install is InstallingProgress) return
        // The version before the update is read first, then passed with the launch's
        // CoroutineScope and this controller to statusUpdateCoroutine.
        val previous = uiState.value.version
        uiState.value = uiState.value.copy(install = InstallingProgress(0f, ""))
        scope.launch { statusUpdateCoroutine(this, this@AntigravityController, previous) }
    }

    fun beginAuth() = startLogin()

    fun submitAuthCode(code: String) = submitLoginCode(code)

    /** Stops a running sign-in; the state goes back to what the token file says. */
    fun cancelAuth() {
        val login = backend.store.login
        synchronized(login) {
            val handle = login.handle
            // The handle is cleared before its process is destroyed, so later code under this lock
            // sees no sign-in running.
            login.handle = null
            handle?.process?.destroy()
            login.state.value = if (login.isSignedIn()) LoginAvailable() else LoginUnavailable
        }
    }

    /** Signs out: any sign-in stops and the CLI's token goes. */
    fun logout() {
        // Sign-in stops synchronously; the sign-out runs on the IO dispatcher and its failure is
        // ignored, so the state ends at LoginUnavailable either way.
        cancelAuth()
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { backend.store.signOut() } }
            backend.store.login.state.value = LoginUnavailable
        }
    }

    fun refresh() {
        scope.launch(Dispatchers.IO) { refreshInstallation() }
    }
}
