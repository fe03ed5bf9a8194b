package app.runtime

import app.agent.status.AgentId
import app.model.AgentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/** The runtime environment the Antigravity controller installs into. */
typealias AlyaBootstrap = CodexClient

/** The Antigravity controller as the settings and setup screens name it. */
typealias RuntimeController = AntigravityController

/** The Antigravity settings state (install, version, sign-in, approval mode). */
typealias UiState = AntigravityControllerState

/** The Antigravity CLI is installed at [version]. */
data class InstallComplete(val version: String) : ExecutionResult

/** The Antigravity CLI is not installed. */
typealias InstallMissing = NoExecution

/** An update of the Antigravity CLI finished at [version]. */
data class UpdateCompleted(val version: String) : ExecutionResult

/** An update of the Antigravity CLI went from [fromVersion] to [version]. */
data class AntigravityUpdated(val fromVersion: String, val version: String) : McpLifecycleListener

/** Reads what is installed when the controller starts. */
class InitialInstallCheck(private val controller: AntigravityController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO) { controller.refreshInstallation() }
}

/** Reads the installation again whenever the CLI reports another version. */
class RuntimeStateWatch(private val controller: AntigravityController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.backend.store.versionFlow.collect { version -> if (version != null) withContext(Dispatchers.IO) { controller.refreshInstallation() } }
    }
}

/**
 * Installs the runtime environment when there is none (with the chosen [agents] and development
 * tools), or else the chosen agents it lacks, then the Antigravity CLI; a failure leaves its message in the install state.
 */
class AgentInstall(
    private val controller: AntigravityController,
    private val agents: Set<AgentService>,
    private val fullDevelopmentTools: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = runCatching {
            withContext(Dispatchers.IO) {
                val installed = controller.installer.installedRuntime()
                if (installed == null) {
                    controller.installer.install(agents + AgentId.OPEN_CODE, fullDevelopmentTools) { fraction, step, _ ->
                        controller.uiState.value = controller.uiState.value.copy(install = InstallingProgress(fraction?.times(0.5f), step))
                    }
                } else for (agent in agents - AgentId.OPEN_CODE - AgentId.ANTIGRAVITY) if (!installed.metadata.has(agent)) {
                    // The other chosen agents the environment lacks go in as a new install's would.
                    controller.installer.installAgent(installed.rootfs, installed.commandSuite, agent)
                    controller.installer.metadata()?.let { controller.installer.writeMetadata(it.with(agent)) }
                }
                // The full development tools asked for go into an installed environment too, as the runtime service's sync does.
                val metadata = controller.installer.metadata()
                if (installed != null && fullDevelopmentTools && metadata != null && !metadata.hasFullDevelopmentTools()) {
                    controller.installer.withDevelopmentTools(installed.rootfs, installed.commandSuite, metadata)
                }
                controller.runtimeState.update { controller.uiState.value = controller.uiState.value.copy(install = InstallingProgress(0.5f + it * 0.5f, "")) }
            }
        }
        controller.uiState.value = controller.uiState.value.copy(install = result.exceptionOrNull()?.let { FailedResult3(it.message ?: "Install failed") } ?: NoExecution)
        withContext(Dispatchers.IO) { controller.refreshInstallation() }
    }
}

/** Starts `agy auth login` and follows its output (the sign-in page) until it ends. */
class LoginStart(private val controller: AntigravityController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val store = controller.backend.store
        val login = store.login
        val process = runCatching { withContext(Dispatchers.IO) { store.startLogin() } }.getOrElse {
            login.state.value = LoginFailed(it.message ?: "Unable to start sign-in", "")
            return
        }
        val attempt = AntigravityAuthStart(process)
        login.begin(attempt)
        with(SignInProcessMonitor(login, attempt, process)) { withContext(Dispatchers.IO) { monitor() } }
    }
}

/** After a code was sent: waits for the sign-in process to end and reads whether the token was written. */
internal class LoginCodeWatch(private val login: AntigravityLogin, private val handle: AntigravityAuthStart) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val exitCode = runInterruptible(Dispatchers.IO) { handle.process.waitFor() }
        if (login.state.value !is LoginSubmitting) return
        login.state.value = if (login.isSignedIn()) SignedInGoogle() else LoginFailed("Antigravity sign-in stopped (exit code $exitCode)", login.transcript())
    }
}
