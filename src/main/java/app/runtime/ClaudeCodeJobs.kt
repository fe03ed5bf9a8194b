package app.runtime

import app.agent.status.ConnectionAuth
import app.agent.status.Connected
import com.dalvaro.andcode.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Joins the Claude Code settings state with the install state, the presets, the chosen preset and the permission mode. */
object ClaudeUiStateCombiner :
    suspend (ClaudeCodeUiState, ConnectionAuth, Map<String, String?>, List<ChatAgent>, Pair<String?, ConfigOption>) -> ClaudeCodeUiState {
    override suspend fun invoke(
        state: ClaudeCodeUiState,
        install: ConnectionAuth,
        sessionPromptIds: Map<String, String?>,
        presets: List<ChatAgent>,
        selection: Pair<String?, ConfigOption>,
    ): ClaudeCodeUiState = state.copy(
        installed = install is Connected,
        version = (install as? Connected)?.version,
        systemPromptPresets = presets.map { it.id },
        systemPromptId = selection.first,
        permissionMode = selection.second,
        sessionSystemPromptIds = sessionPromptIds,
    )
}

/** Pairs the chosen system prompt preset with the permission mode. */
object SelectionPairFactory : suspend (String?, ConfigOption) -> Pair<String?, ConfigOption> {
    override suspend fun invoke(promptId: String?, mode: ConfigOption): Pair<String?, ConfigOption> = promptId to mode
}

/** Reads the installed state again in the background; failures are dropped ([MessagePump]). */
class SyncTask(private val owner: ChatViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = MessagePump(owner).run(scope)
}

/**
 * Reads the installed Claude Code version and the signed-in account: the install state becomes
 * the version or not installed, and the sign-in the account unless a sign-in is running.
 */
class CheckForUpdatesTask(private val owner: ChatViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val service = owner.service
        val version = service.host.version()
        if (service.installState.value !is ConnectionAuth.Installing) {
            service.installState.value = version?.let { Connected(it) } ?: ConnectionAuth.NotInstalled
        }
        val login = service.loginSession
        val current = login.state.value
        if (current is LoggedOut || current is SignedInAccount || current is Failed) {
            login.state.value = version?.let { login.readSignedInEmail() }?.let { SignedInAccount(it) } ?: if (current is Failed) current else LoggedOut
        }
    }
}

/** Installs Claude Code into the runtime ([force]: again even when it is there), showing the step and then the result. */
class InstallTask(private val scope: CoroutineScope, private val host: ChatViewModel, private val force: Boolean) : suspend () -> Unit {
    override suspend fun invoke() {
        val service = host.service
        if (!force && service.installState.value is Connected) return
        host.setStatus(InstallStep(R.string.claude_code_installing))
        val result = withContext(Dispatchers.IO) { service.installClaude { _, _, _ -> } }
        host.setStatus(result.exceptionOrNull()?.let { Failed(it.message ?: host.service.loginSession.context.getString(R.string.claude_install_failed)) } ?: IdleStatus)
        host.checkForUpdates()
    }
}

/** The Claude Code manager as the workspace view model names it. */
typealias RuntimeManager = ChatViewModel
