/*
 * Builds the runtime agent page. A factory wires the application's runtime manager and updater
 * into a ReposViewModel as flows and function references. The route gets that view model under its
 * route key, and the screen renders its AgentUiState. Every operation button shares one gate,
 * being interactive and not busy. The update and rollback confirmation dialogs show only when
 * their state flag is set together with an available update or a known rollback version.
 */
package app.settings3

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.agent.status.NotInstalled
import app.agent.status.Ready
import app.agent.status.Stopped
import app.agent.status.Updating
import app.runtime.UpToDate
import app.runtime.UpdateAvailable
import app.screens.UpdateEventSection
import app.screens.UpdatingSection
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import screens.BackScaffold

/**
 * The OpenCode runtime's view model, over the application's runtime manager and updater: status,
 * last operation, update check, the version a rollback restores, free space and the operations.
 */
fun openCodeAgentViewModel(application: AndCodeApplication): ReposViewModel {
    val manager = application.runtimeManager()
    val updater = application.runtimeUpdater()
    // The arguments are positional, so their order must match ReposViewModel's constructor. The
    // status and update flows are passed as they are, and the operations are passed as references
    // for later calls.
    return ReposViewModel(
        manager.status,
        manager.updateFlow,
        updater::checkForUpdate,
        {
            // The binary the last update kept; its version is asked inside the rootfs.
            withContext(Dispatchers.IO) {
                // With no installed runtime, the lambda returns null without running anything.
                val installed = manager.findInstalled() ?: return@withContext null
                // Without a kept rollback binary in the rootfs, there is nothing to ask, so the
                // result is null.
                if (!File(installed.rootfs, "usr/local/bin/opencode.rollback").isFile) return@withContext null
                runCatching {
                    // Runs the kept binary with --version inside the rootfs, passing 60L as the
                    // last argument, and takes the first non-blank line, trimmed. For example,
                    // output "\n 1.2.3 \n" gives "1.2.3". Any exception, or output with no
                    // non-blank line, gives null.
                    manager.environment.runInRootfs(installed.rootfs, installed.commandSuite, "/usr/local/bin/opencode.rollback --version", 60L)
                        .lineSequence().firstOrNull { it.isNotBlank() }?.trim()
                }.getOrNull()
            }
        },
        { application.filesDir.usableSpace },
        manager::start,
        manager::stop,
        manager::restart,
        updater::update,
        updater::rollbackVersion,
        application::getString,
    )
}

/**
 * Route "settings-agent-opencode"; [onOpenProviders], [onOpenModelVisibility] and [onOpenMcp] open
 * the OpenCode server's providers, model visibility and MCP servers pages.
 */
@Composable
fun OpenCodeAgentRoute(onBack: () -> Unit, onOpenProviders: () -> Unit, onOpenModelVisibility: () -> Unit, onOpenMcp: () -> Unit) {
    // The cast throws a ClassCastException if the application context is not an
    // AndCodeApplication.
    val application = LocalContext.current.applicationContext as AndCodeApplication
    // The route key means the factory runs only when the owner holds no view model under that key;
    // otherwise the existing one is returned.
    val viewModel = viewModel(key = "settings-agent-opencode") { openCodeAgentViewModel(application) }
    val state by viewModel.uiStateFlow.collectAsState()
    // The trailing lambda supplies three clickable rows, drawn at the end of the page's column.
    OpenCodeAgentScreen(state, viewModel, onBack) {
        listOf(
            R.string.settings_providers to onOpenProviders,
            R.string.model_visibility_title to onOpenModelVisibility,
            R.string.settings_mcp to onOpenMcp,
        ).forEach { (label, onClick) ->
            ListItem(headlineContent = { Text(stringResource(label)) }, modifier = Modifier.clickable(onClick = onClick))
        }
    }
}

/**
 * links defaults to an empty composable, so a caller without sub-pages gets only the status and
 * controls.
 */
@Composable
fun OpenCodeAgentScreen(state: AgentUiState, viewModel: ReposViewModel, onBack: () -> Unit, links: @Composable () -> Unit = {}) {
    val context = LocalContext.current
    // This single gate disables every operation button while the runtime is not interactive or an
    // operation is busy.
    val enabled = state.isInteractive && !state.isBusy
    BackScaffold(stringResource(R.string.agent_opencode), onBack) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The status supplies its own label resource, which is substituted into the status
            // line.
            Text(stringResource(R.string.opencode_agent_status, stringResource(state.status.labelRes)))
            (state.status as? Updating)?.let { UpdatingSection(it) }
            state.lastOperation?.let { UpdateEventSection(it) }
            // The platform formats freeBytes as a short, localized size with its unit.
            Text(stringResource(R.string.opencode_agent_free_space, Formatter.formatShortFileSize(context, state.freeBytes)))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Stop and restart are offered only while Ready, and start only while Stopped;
                // every other status shows an empty row.
                when (state.status) {
                    is Ready -> {
                        OutlinedButton(onClick = viewModel::stop, enabled = enabled) { Text(stringResource(R.string.opencode_agent_stop)) }
                        OutlinedButton(onClick = viewModel::restart, enabled = enabled) { Text(stringResource(R.string.opencode_agent_restart)) }
                    }
                    is Stopped -> Button(onClick = viewModel::start, enabled = enabled) { Text(stringResource(R.string.opencode_agent_start)) }
                    else -> Unit
                }
            }
            // Text appears only for an UpToDate or UpdateAvailable result; any other value of
            // updateCheck shows nothing here.
            when (val check = state.updateCheck) {
                is UpToDate -> Text(stringResource(R.string.opencode_agent_up_to_date, check.currentVersion))
                is UpdateAvailable -> {
                    Text(stringResource(R.string.opencode_agent_update_available, check.release.version, check.currentVersion))
                    Button(onClick = viewModel::requestUpdate, enabled = enabled) { Text(stringResource(R.string.opencode_agent_update)) }
                }
                else -> Unit
            }
            // The check button is hidden while NotInstalled. While a check runs it stays visible
            // but is disabled and shows the checking label.
            if (state.status !is NotInstalled) {
                OutlinedButton(onClick = viewModel::loadAccount, enabled = enabled && !state.isCheckingUpdate) {
                    Text(stringResource(if (state.isCheckingUpdate) R.string.opencode_agent_checking else R.string.opencode_agent_check_update))
                }
            }
            // A rollback is offered only when a rollback version is known, and the button's label
            // names that version.
            state.rollbackVersion?.let { version ->
                OutlinedButton(onClick = viewModel::requestRollback, enabled = enabled) {
                    Text(stringResource(R.string.opencode_agent_rollback, version))
                }
            }
            // Both errors are listed, updateError first, and any null one is skipped.
            listOfNotNull(state.updateError, state.error).forEach { Text(it, color = MaterialTheme.colorScheme.error) }
            // One dismiss button serves both errors.
            if (state.updateError != null || state.error != null) {
                TextButton(onClick = viewModel::clearError) { Text(stringResource(R.string.opencode_agent_dismiss)) }
            }
            // The caller's links come last, below the controls and errors.
            links()
        }
    }
    // These values are copied into locals so the smart casts in the conditions below hold.
    val check = state.updateCheck
    // The dialog needs both the flag and an UpdateAvailable check, because its text names the
    // release version; the flag alone shows nothing.
    if (state.showUpdateConfirmation && check is UpdateAvailable) {
        ConfirmDialog(stringResource(R.string.opencode_agent_update_confirm, check.release.version), viewModel::confirmUpdate, viewModel::dismissConfirmation)
    }
    val rollbackVersion = state.rollbackVersion
    // As with updates, the rollback dialog needs both its flag and a known version.
    if (state.showRollbackConfirmation && rollbackVersion != null) {
        ConfirmDialog(stringResource(R.string.opencode_agent_rollback_confirm, rollbackVersion), viewModel::confirmRollback, viewModel::dismissConfirmation)
    }
}

/**
 * Tapping outside and the cancel button both call onDismiss; only OK calls onConfirm.
 */
@Composable
private fun ConfirmDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(android.R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
