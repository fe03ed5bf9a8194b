/*
 * Composables for the setup wizard: a start page, then four numbered steps that pick agents,
 * choose the tools, follow each agent's install and sign in to each agent. The functions hold no
 * state of their own. They draw what their parameters say and send every choice back through
 * callbacks, so the step number, the selected ids and the open tab all live with whoever calls
 * them. The private helpers at the end give every step the same look: a status icon with a detail
 * line, a progress bar with its step text, and an error note with retry and report buttons.
 */
package app.wizard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.agent.status.AgentId
import app.agent.status.Broken
import app.agent.status.Installing
import app.agent.status.Ready
import app.agent.status.RuntimeStatus
import app.agent.status.UnsupportedAbi
import app.diffview.SetupPanel
import app.runtime.AntigravityControllerState
import app.runtime.ClaudeCodeUiState
import app.runtime.CodexUiState
import app.runtime.Failed
import app.runtime.FailedResult3
import app.runtime.IdleStatus
import app.runtime.InstallingProgress
import app.runtime.NotificationSpec
import app.settings3.SettingsUiState
import app.ui.SignInSection
import app.ui.antigravitySignIn
import app.ui.claudeSignIn
import com.dalvaro.andcode.R

/** The last step's action: the setup is done. */
class SetupFinish(val onFinish: () -> Unit)

/**
 * Reading value inside a composable records the read, so the reader recomposes when the state
 * changes.
 */
fun MutableState<Boolean>.isTrueState(): Boolean = value

/** "Step n of 4" with a bar; the start page (step 0) shows none. */
@Composable
fun WizardProgressIndicator(step: Int) {
    // Any step outside 1..4, such as the start page's 0 or a stray 5, draws nothing at all.
    if (step !in 1..4) return
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The total of 4 is written here, in the bar's fraction and in the range check above, so
        // adding a step means changing all three.
        Text(stringResource(R.string.setup_step, step, 4), style = MaterialTheme.typography.labelLarge)
        // The fraction is step over four, so step 3 fills the bar to 0.75; the lambda form reads
        // it when the bar is drawn.
        LinearProgressIndicator({ step / 4f }, Modifier.fillMaxWidth())
    }
}

/** Step 1: which agents to install ([selected] holds their ids). */
@Composable
fun AgentDownloader(selected: Set<String>, onChange: (Set<String>) -> Unit) {
    Text(stringResource(R.string.setup_agents_title), style = MaterialTheme.typography.titleLarge)
    Text(stringResource(R.string.setup_agents_detail), color = MaterialTheme.colorScheme.onSurfaceVariant)
    Column {
        // Rows follow the enum's declared order, and every agent gets one whether or not it is
        // selected.
        AgentId.entries.forEach { agent ->
            val checked = agent.id in selected
            // Tapping anywhere on the row toggles it from the checked value read in this
            // composition. It builds a new set with the id added or removed and leaves selected
            // untouched, so nothing changes on screen until the caller recomposes with the new
            // set.
            Row(
                Modifier.fillMaxWidth().clickable { onChange(if (checked) selected - agent.id else selected + agent.id) }.testTag("setup-agent-" + agent.id),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checkbox reports the state it wants, so the id is added or removed to match
                // instead of simply flipped.
                Checkbox(checked, { onChange(if (it) selected + agent.id else selected - agent.id) })
                Text(stringResource(agent.labelRes))
            }
        }
    }
}

/**
 * Step 2: the runtime environment and the full development tools ([fullTools]); [failed] when the
 * last tools install failed, [installing] while the runtime installs.
 */
@Composable
fun ControlPanel(fullTools: Boolean, failed: Boolean, installing: Installing?, onChange: (Boolean) -> Unit) {
    Text(stringResource(R.string.setup_tools_title), style = MaterialTheme.typography.titleLarge)
    // The panel is built from the callback, the current choice and whether an install is running,
    // and is then invoked in this column's scope.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { SetupPanel(onChange, fullTools, installing != null)(this) }
    // The failure line and the progress below are independent, so both can show at once.
    if (failed) Text(stringResource(R.string.setup_tools_failed), color = MaterialTheme.colorScheme.error)
    if (installing != null) InstallProgress(installing)
}

/**
 * Step 3: how the install of each chosen agent goes; the flags say which agents were chosen
 * (OpenCode, Claude Code, Codex, Antigravity).
 */
@Composable
fun SignInHandler(
    status: RuntimeStatus,
    codex: CodexUiState,
    claude: ClaudeCodeUiState,
    antigravity: AntigravityControllerState,
    openCode: Boolean,
    claudeCode: Boolean,
    codexChosen: Boolean,
    antigravityChosen: Boolean,
) {
    Text(stringResource(R.string.setup_install_title), style = MaterialTheme.typography.titleLarge)
    if (openCode) {
        // Ready gives a done row with its version as the detail. Broken shows its reason, and
        // UnsupportedAbi shows a message naming the ABI. Installing and any other status leave a
        // waiting row with no detail.
        val (state, detail) = when (status) {
            is Ready -> InstallRowState.DONE to status.version
            is Broken -> InstallRowState.FAILED to status.reason
            is UnsupportedAbi -> InstallRowState.FAILED to stringResource(R.string.setup_unsupported_abi, status.abi)
            // While installing, the progress below shows the step.
            else -> InstallRowState.WAITING to null
        }
        InstallRow(AgentId.OPEN_CODE, state, detail)
        (status as? Installing)?.let { InstallProgress(it) }
    }
    if (claudeCode) {
        // The install state is read once, so the icon, the detail and the bar all come from the
        // same value.
        val install = claude.install
        // Installed wins over a failure. The detail is the failure message, or else the version;
        // when both are null, no detail line appears. For example, installed false with a Failed
        // install gives an error icon with that message.
        InstallRow(AgentId.CLAUDE_CODE, if (claude.installed) InstallRowState.DONE else if (install is Failed) InstallRowState.FAILED else InstallRowState.WAITING, (install as? Failed)?.message ?: claude.version)
        // The bar shows for every install value other than IdleStatus and Failed, so it can sit
        // under a row that already shows done.
        if (install != IdleStatus && install !is Failed) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
    if (codexChosen) {
        val install = codex.install
        // Codex draws no bar. Its current install step takes the detail line instead: a failure
        // message first, then the step, then the version.
        InstallRow(AgentId.CODEX, if (codex.installed) InstallRowState.DONE else if (install is NotificationSpec.Failure) InstallRowState.FAILED else InstallRowState.WAITING, (install as? NotificationSpec.Failure)?.message ?: (install as? NotificationSpec.Installing)?.step ?: codex.version)
    }
    if (antigravityChosen) {
        val install = antigravity.install
        InstallRow(AgentId.ANTIGRAVITY, if (antigravity.installed) InstallRowState.DONE else if (install is FailedResult3) InstallRowState.FAILED else InstallRowState.WAITING, (install as? FailedResult3)?.message ?: antigravity.version)
        // Unlike Claude Code's, this bar shows only during InstallingProgress and not for every
        // other non-idle value.
        if (install is InstallingProgress) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

/**
 * Step 4: signing in to each chosen agent ([agents] by id, [shown] the open tab). The sign-in
 * pages open through [onOpenUrl]; OpenCode signs in to model providers ([settings]); an install
 * that failed can be retried ([onRetryInstall] with the agent id) or reported ([onReport]).
 */
@Composable
fun StateContainer(
    agents: List<String>,
    shown: AgentId,
    onShow: (String) -> Unit,
    codex: CodexUiState,
    claude: ClaudeCodeUiState,
    onClaudeSignIn: () -> Unit,
    onClaudeSubmitCode: (String) -> Unit,
    onClaudeCancel: () -> Unit,
    onClaudeSignOut: () -> Unit,
    onAntigravitySignIn: () -> Unit,
    onAntigravitySubmitCode: (String) -> Unit,
    onAntigravityCancel: () -> Unit,
    onAntigravitySignOut: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onConnectProvider: (String) -> Unit,
    onDisconnectProvider: (String) -> Unit,
    antigravity: AntigravityControllerState,
    onFinish: () -> Unit,
    onCodexSignIn: () -> Unit,
    settings: SettingsUiState,
    onRetryInstall: (String) -> Unit,
    onReport: (String) -> Unit,
) {
    Text(stringResource(R.string.setup_sign_in_title), style = MaterialTheme.typography.titleLarge)
    // With one agent or none, no tabs are drawn and only that content shows.
    if (agents.size > 1) {
        // indexOf returns -1 when shown is not among agents; clamping to 0 then highlights the
        // first tab. For example, agents claude and codex with OpenCode shown selects tab 0.
        TabRow(agents.indexOf(shown.id).coerceAtLeast(0)) {
            agents.forEach { id ->
                Tab(id == shown.id, { onShow(id) }, text = { Text(AgentId.fromId(id)?.let { stringResource(it.labelRes) } ?: id) })
            }
        }
    }
    // The body follows shown, not agents, so it can show an agent that has no tab.
    when (shown) {
        AgentId.OPEN_CODE -> {
            // The waiting note only adds to the list; the providers are listed whether or not a
            // connection exists.
            if (!settings.hasOpenCodeConnection) Text(stringResource(R.string.setup_opencode_waiting), color = MaterialTheme.colorScheme.onSurfaceVariant)
            settings.providers.forEach { provider ->
                val connected = provider.id in settings.connectedProviderIds
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(provider.name, Modifier.weight(1f))
                    if (connected) {
                        TextButton(onClick = { onDisconnectProvider(provider.id) }) { Text(stringResource(R.string.agent_sign_out)) }
                    } else {
                        OutlinedButton(onClick = { onConnectProvider(provider.id) }) { Text(stringResource(R.string.agent_sign_in)) }
                    }
                }
            }
        }
        // Sign-in appears only after the install. Before that, the note carries the last failure's
        // message, or null when there was none, which selects the neutral wording.
        AgentId.CLAUDE_CODE -> if (claude.installed) {
            SignInSection(claudeSignIn(claude), onClaudeSignIn, onClaudeSubmitCode, onClaudeCancel, onClaudeSignOut, onOpenUrl)
        } else {
            NotInstalledNote(AgentId.CLAUDE_CODE, (claude.install as? Failed)?.message, onRetryInstall, onReport)
        }
        AgentId.ANTIGRAVITY -> if (antigravity.installed) {
            SignInSection(antigravitySignIn(antigravity), onAntigravitySignIn, onAntigravitySubmitCode, onAntigravityCancel, onAntigravitySignOut, onOpenUrl)
        } else {
            NotInstalledNote(AgentId.ANTIGRAVITY, (antigravity.install as? FailedResult3)?.message, onRetryInstall, onReport)
        }
        // The cases are checked in order: not installed, then signed in, then the sign-in button.
        AgentId.CODEX -> when {
            !codex.installed -> NotInstalledNote(AgentId.CODEX, (codex.install as? NotificationSpec.Failure)?.message, onRetryInstall, onReport)
            codex.signedIn -> Text(stringResource(R.string.setup_signed_in))
            else -> OutlinedButton(onClick = onCodexSignIn) { Text(stringResource(R.string.agent_sign_in)) }
        }
    }
    // Finishing is offered whatever the agents' install or sign-in state.
    TextButton(onClick = onFinish, modifier = Modifier.testTag("setup-finish")) { Text(stringResource(R.string.setup_finish)) }
}

/**
 * The start page: what the setup does, whether an OpenCode server already answers
 * ([settings]), and the way to start ([onStart]) or go back ([onBack]); [onOpenUrl] opens the
 * project page.
 */
@Composable
fun LoginDialogHandler(settings: SettingsUiState, onStart: () -> Unit, onBack: () -> Unit, onOpenUrl: (String) -> Unit) {
    Text(stringResource(R.string.setup_intro_title), style = MaterialTheme.typography.titleLarge)
    Text(stringResource(R.string.setup_intro_detail))
    // This extra line shows only when an OpenCode connection already exists; the start button
    // works either way.
    if (settings.hasOpenCodeConnection) Text(stringResource(R.string.setup_already_connected), color = MaterialTheme.colorScheme.primary)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onStart, modifier = Modifier.testTag("setup-start")) { Text(stringResource(R.string.setup_start)) }
        TextButton(onClick = onBack) { Text(stringResource(R.string.code_viewer_back)) }
    }
    // The link goes through onOpenUrl rather than opening a browser here, so the caller decides
    // how the page opens.
    TextButton(onClick = { onOpenUrl(PROJECT_URL) }) { Text(stringResource(R.string.setup_learn_more)) }
}

/** The project's page (the GitHub star prompt opens the same one). */
const val PROJECT_URL = "https://github.com/example-user/and-code"

/**
 * Each state picks the row's icon, and FAILED also picks the error tint.
 */
private enum class InstallRowState { WAITING, DONE, FAILED }

@Composable
private fun InstallRow(agent: AgentId, state: InstallRowState, detail: String?) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            when (state) {
                InstallRowState.DONE -> Icons.Filled.CheckCircle
                InstallRowState.FAILED -> Icons.Filled.Error
                InstallRowState.WAITING -> Icons.Filled.HourglassEmpty
            },
            null,
            tint = if (state == InstallRowState.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
        // The weight gives the text all the row's width left over after the icon.
        Column(Modifier.weight(1f)) {
            Text(stringResource(agent.labelRes), fontWeight = FontWeight.Medium)
            // A null or blank detail is dropped, so an empty version leaves just the agent's name.
            detail?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

@Composable
private fun InstallProgress(installing: Installing) {
    val progress = installing.progress
    // A null progress gives an indeterminate bar. Any other value is clamped, so 1.3 draws a full
    // bar and -0.2 an empty one.
    if (progress == null) LinearProgressIndicator(Modifier.fillMaxWidth()) else LinearProgressIndicator({ progress.coerceIn(0f, 1f) }, Modifier.fillMaxWidth())
    // The step text shows even when the bar is indeterminate.
    Text(installing.step, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun NotInstalledNote(agent: AgentId, error: String?, onRetryInstall: (String) -> Unit, onReport: (String) -> Unit) {
    // With no error the note reads as neutral "not installed yet" text; an error message is shown
    // in the error color.
    Text(error ?: stringResource(R.string.setup_not_installed_yet), color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant)
    Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Retry is always offered and passes the agent's id, not its label.
        OutlinedButton(onClick = { onRetryInstall(agent.id) }) { Text(stringResource(R.string.setup_retry_install)) }
        // Report appears only with an error and passes that error text.
        if (error != null) TextButton(onClick = { onReport(error) }) { Text(stringResource(R.string.setup_report)) }
    }
}
