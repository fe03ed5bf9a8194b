package app.ui2

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.agent.status.AgentId
import app.agent.status.RuntimeStatus
import app.diffview.SetupScreen
import app.runtime.AgentMode
import app.runtime.AntigravityControllerState
import app.runtime.ClaudeCodeUiState
import app.runtime.CodexUiState
import app.runtime.DeviceItem
import app.settings3.ProviderAuthCallbacks
import app.settings3.ProviderAuthDialog
import app.settings3.ProviderAuthDialogState
import app.settings3.SettingsUiState
import app.wizard.PROJECT_URL
import app.wizard.SetupFinish
import com.dalvaro.andcode.R

/**
 * The on-device setup wizard (route "android-setup"): a start page, then 1. the agents, 2. the
 * environment and install, 3. the install progress, 4. sign-in to each agent. The step bodies are
 * [SetupScreen]'s; the bottom bar moves between them. The Codex sign-in dialog ([codexDialog]) and
 * an OpenCode provider's sign-in dialog ([settings].authDialog) open over the wizard.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthSettingsContent(
    runtimeStatus: RuntimeStatus,
    claude: ClaudeCodeUiState,
    antigravity: AntigravityControllerState,
    hasFullDevelopmentTools: Boolean,
    developmentToolsFailed: Boolean,
    onInstall: (Set<AgentId>, Boolean) -> Unit,
    onClaudeMode: (DeviceItem) -> Unit,
    onClaudeSignIn: () -> Unit,
    onClaudeSubmitCode: (String) -> Unit,
    onClaudeCancelSignIn: () -> Unit,
    onClaudeSignOut: () -> Unit,
    onAntigravitySignIn: () -> Unit,
    onAntigravitySubmitCode: (String) -> Unit,
    onAntigravityCancelSignIn: () -> Unit,
    onAntigravitySignOut: () -> Unit,
    onAntigravityMode: (AgentMode) -> Unit,
    codex: CodexUiState,
    settings: SettingsUiState,
    codexAuth: ProviderAuthCallbacks,
    onCodexSignOut: () -> Unit,
    onCodexRefresh: () -> Any?,
    onOpenUrl: (String) -> Unit,
    codexDialog: ProviderAuthDialogState?,
    onOpenProviderAuth: (String) -> Unit,
    onSelectProviderAuthMethod: (Int) -> Unit,
    onUpdateProviderAuthInput: (String, String) -> Unit,
    onUpdateProviderApiKey: (String) -> Unit,
    onSubmitProviderAuth: () -> Unit,
    onCompleteProviderOAuth: (String) -> Unit,
    onDisconnectProvider: (String) -> Unit,
    onDismissProviderAuth: () -> Unit,
    onRefreshProviderAuth: () -> Any?,
    onRefreshProviders: () -> Any?,
    onRefreshClaude: () -> Any?,
    onRefreshAntigravity: () -> Any?,
    onVerifyGitHub: () -> Any?,
    onOpenWeb: (String) -> Unit,
    onDisconnectGitHub: () -> Any?,
    onBack: () -> Unit,
    onComplete: () -> Unit,
) {
    val step = rememberSaveable { mutableIntStateOf(0) }
    val selected = rememberSaveable { mutableStateOf(setOf(AgentId.OPEN_CODE.id)) }
    val fullTools = rememberSaveable { mutableStateOf(hasFullDevelopmentTools) }
    val failed = remember { mutableStateOf(false) }
    failed.value = developmentToolsFailed
    val shownAgent = rememberSaveable { mutableIntStateOf(0) }
    val agents = ArrayList(AgentId.entries.map { it.id }.filter { it in selected.value })
    // The states of the agents are read again when the wizard opens and when it reaches the
    // install and sign-in steps.
    LaunchedEffect(step.intValue) {
        onRefreshProviderAuth()
        onRefreshProviders()
        onRefreshClaude()
        onRefreshAntigravity()
        onCodexRefresh()
    }
    val chosen = selected.value.mapNotNull(AgentId::fromId).toSet()
    // SetupScreen's parameter names do not say what they get; the step composables in
    // app.wizard name each one (see StateContainer and LoginDialogHandler).
    val body = SetupScreen(
        selected,
        runtimeStatus,
        fullTools,
        codex,
        claude,
        antigravity,
        AgentId.OPEN_CODE in chosen,
        AgentId.CLAUDE_CODE in chosen,
        AgentId.CODEX in chosen,
        AgentId.ANTIGRAVITY in chosen,
        agents,
        AgentId.fromId(agents.getOrNull(shownAgent.intValue)) ?: AgentId.OPEN_CODE,
        shownAgent,
        onClaudeSignIn,
        onClaudeSubmitCode,
        onClaudeCancelSignIn,
        onClaudeSignOut,
        onAntigravitySignIn,
        onAntigravitySubmitCode,
        onAntigravityCancelSignIn,
        onAntigravitySignOut,
        onOpenUrl,
        onOpenProviderAuth,
        onDisconnectProvider,
        SetupFinish(onComplete),
        codexAuth.onOpen,
        settings,
        { id -> AgentId.fromId(id)?.let { onInstall(setOf(it), fullTools.value) } },
        { error -> onOpenWeb(PROJECT_URL + "/issues/new?body=" + Uri.encode(error)) },
        { step.intValue = 1 },
        onBack,
        onOpenWeb,
        step,
        failed,
    )
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.setup_title)) }) },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (step.intValue in 2..4) TextButton(onClick = { step.intValue -= 1 }) { Text(stringResource(R.string.setup_back)) }
                when (step.intValue) {
                    1 -> Button(onClick = { step.intValue = 2 }, enabled = selected.value.isNotEmpty(), modifier = Modifier.testTag("setup-next")) { Text(stringResource(R.string.setup_next)) }
                    2 -> Button(
                        onClick = {
                            onInstall(chosen, fullTools.value)
                            step.intValue = 3
                        },
                        modifier = Modifier.testTag("setup-install"),
                    ) { Text(stringResource(R.string.setup_install)) }
                    3 -> Button(onClick = { step.intValue = 4 }, modifier = Modifier.testTag("setup-next")) { Text(stringResource(R.string.setup_next)) }
                }
            }
        },
    ) { padding -> body(padding) }
    codexDialog?.let { dialog ->
        // Codex signs in with an API key or in the browser (polled), so the dialog's inputs all go
        // to the key field and a code needs no separate step.
        ProviderAuthDialog(dialog, codexAuth.onSelectMethod, { _, value -> codexAuth.onUpdateApiKey(value) }, codexAuth.onUpdateApiKey, codexAuth.onSubmit, { _ -> codexAuth.onSubmit() }, codexAuth.onOpenUrl, codexAuth.onDismiss)
    }
    settings.authDialog?.let { dialog ->
        ProviderAuthDialog(dialog, onSelectProviderAuthMethod, onUpdateProviderAuthInput, onUpdateProviderApiKey, onSubmitProviderAuth, onCompleteProviderOAuth, onOpenUrl, onDismissProviderAuth)
    }
}
