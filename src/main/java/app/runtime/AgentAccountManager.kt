/*
 * Holds the Codex settings state as a flow and changes it from coroutines on its own IO scope.
 * Each refresh, install, update and sign-out takes the same Mutex, so they run one after another
 * in launch order. Actions go through run, which shows the step, records success or failure, and
 * then reads the installed version and the sign-in again. Version and sign-in come from the app's
 * local agent engine, while installs run commands in the rootfs through the client.
 */
package app.runtime

import android.content.Context
import app.agent.status.AgentId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The Codex CLI of the local runtime for the Codex settings: whether and which version is
 * installed, whether it is signed in, and installing, updating and signing out.
 */
class AgentAccountManager(private val context: Context, val client: CodexClient) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope for later ones.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val mutableState = MutableStateFlow(CodexUiState())

    val state: StateFlow<CodexUiState> get() = mutableState

    private val jobs = Mutex()

    /**
     * Looked up on every access, from the context itself or its application context.
     */
    private val engine: LocalAgentEngine
        get() = ((context as? LocalRuntimeApp) ?: context.applicationContext as LocalRuntimeApp).codexRuntime().engine

    /** Reads the installed version and the sign-in again. */
    fun refresh() {
        scope.launch { jobs.withLock { readState() } }
    }

    private fun readState() {
        // Null when the health call throws or reports unhealthy, which also marks Codex as not
        // installed.
        val version = runCatching { engine.codexHealth() }.getOrNull()?.takeIf { it.healthy }?.version
        // Signed in needs a version and at least one connected provider; a failing provider call
        // counts as signed out.
        val signedIn = version != null && runCatching { engine.providers().connected.isNotEmpty() }.getOrDefault(false)
        mutableState.update { it.copy(installed = version != null, version = version, signedIn = signedIn) }
    }

    fun install() = run("Installing Codex") {
        val installed = checkNotNull(client.installedRuntime()) { "The local runtime is not installed" }
        // Up to 1,800 seconds for Node.js, npm, CA certificates and the global Codex package.
        client.runInRootfs(installed.rootfs, installed.commandSuite, "apk add --no-cache nodejs npm ca-certificates && npm install -g @openai/codex", 1_800L)
        // Codex is added to the runtime metadata when metadata exists.
        client.metadata()?.let { client.writeMetadata(it.with(AgentId.CODEX)) }
    }

    fun update() = run("Updating Codex") {
        // Taken before the update so that the result can be compared with it.
        val previous = mutableState.value.version
        val installed = checkNotNull(client.installedRuntime()) { "The local runtime is not installed" }
        client.runInRootfs(installed.rootfs, installed.commandSuite, "npm install -g @openai/codex@latest", 1_800L)
        // An empty string when the health check fails after the update.
        val current = runCatching { engine.codexHealth().version }.getOrNull().orEmpty()
        mutableState.update {
            // For example, previous "0.1" and current "0.2" gives CodexUpdated("0.1", "0.2"); a
            // blank previous version or the same version gives AlreadyLatest2(current).
            it.copy(lastUpdate = if (previous.isNullOrBlank() || previous == current) AlreadyLatest2(current) else CodexUpdated(previous, current))
        }
    }

    fun signOut() = run("Signing out") { engine.logoutCodex() }

    /** Runs [work] one at a time, showing [step] meanwhile and its failure afterwards. */
    private fun run(step: String, work: () -> Unit) {
        scope.launch {
            jobs.withLock {
                mutableState.update { it.copy(install = NotificationSpec.Installing(step)) }
                val result = runCatching(work)
                // A thrown error becomes Failure with its message, which may be null; success
                // returns to InstallIdle.
                mutableState.update { it.copy(install = result.exceptionOrNull()?.let { error -> NotificationSpec.Failure(error.message) } ?: NotificationSpec.InstallIdle) }
                // Read again under the lock so that the installed, version and signedIn fields
                // reflect what the action did.
                readState()
            }
        }
    }
}
