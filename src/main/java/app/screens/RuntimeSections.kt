/*
 * Draws the sections of the runtime screen. Most of them sit in the private SectionCard; the
 * action row and the error card are laid out on their own. Each section shows only the values it
 * is given and reports taps through callbacks. The only state held here is the text typed into the
 * pairing fields of ItemsSection. Some of the diagnostics parts come from
 * RuntimeScreenContent_ScreenBlock, which returns a composable that is called at once.
 */
package app.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.agent.status.Updating
import app.diffview.SetupPanel
import app.runtime.AdbUpdateState
import app.runtime.AutomaticRollback
import app.runtime.ChatOptions
import app.runtime.DiscoveryError
import app.runtime.ErrorResult
import app.runtime.LocalRuntimeDiagnostics
import app.runtime.OperationFailed
import app.runtime.PairedState
import app.runtime.RollbackFailedRestored
import app.runtime.RolledBack
import app.runtime.UpdateEvent
import app.runtime.UpdateSkipped
import app.runtime.Updated
import app.runtime.VersionUpdated2
import app.ui.RuntimeScreenContent_ScreenBlock
import com.dalvaro.andcode.R

/** An update of the runtime in progress: the versions, the step and the progress. */
@Composable
fun UpdatingSection(updating: Updating) {
    SectionCard {
        // With no target version known, "?" is shown in its place.
        Text(stringResource(R.string.runtime_updating, updating.currentVersion, updating.targetVersion ?: "?"), fontWeight = FontWeight.SemiBold)
        val progress = updating.progress
        // No progress value gives an indeterminate bar. Otherwise the value is clamped, so 1.3
        // shows a full bar and -0.2 an empty one.
        if (progress == null) LinearProgressIndicator(Modifier.fillMaxWidth()) else LinearProgressIndicator({ progress.coerceIn(0f, 1f) }, Modifier.fillMaxWidth())
        Text(updating.step, style = MaterialTheme.typography.bodySmall)
    }
}

/** The outcome of the last install, update, rollback or other operation. */
@Composable
fun UpdateEventSection(event: UpdateEvent) {
    // Sorts each event into text and a failed flag. An automatic rollback counts as a failure even
    // though a version was restored, and RollbackFailedRestored reuses its text with the attempted
    // version. Any other event kind shows its toString and is not marked failed.
    val (text, failed) = when (event) {
        is Updated -> stringResource(R.string.runtime_event_updated, event.fromVersion, event.version) to false
        is VersionUpdated2 -> stringResource(R.string.runtime_event_updated, event.fromVersion, event.toVersion) to false
        is UpdateSkipped -> stringResource(R.string.runtime_event_skipped, event.version) to false
        is RolledBack -> stringResource(R.string.runtime_event_rolled_back, event.fromVersion, event.toVersion) to false
        is AutomaticRollback -> stringResource(R.string.runtime_event_auto_rollback, event.failedVersion, event.restoredVersion, event.reason) to true
        is RollbackFailedRestored -> stringResource(R.string.runtime_event_auto_rollback, event.attemptedVersion, event.restoredVersion, event.reason) to true
        is OperationFailed -> stringResource(R.string.runtime_event_failed, event.operation, event.message) to true
        else -> event.toString() to false
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The icon has no content description because the text beside it says the same.
        Icon(
            if (failed) Icons.Filled.Error else Icons.Filled.CheckCircle,
            null,
            tint = if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
        // The weight gives the text the room left after the icon, so long messages wrap instead of
        // pushing the row wider.
        Text(text, Modifier.weight(1f))
    }
}

/** Status and the server process. */
@Composable
fun DiagnosticsHeader(diagnostics: LocalRuntimeDiagnostics) {
    // The block is built for this call and invoked at once inside the card; the summary and
    // details cards do the same with other numbers.
    SectionCard { RuntimeScreenContent_ScreenBlock(diagnostics, 1)() }
}

/** Version, port, restarts, the last exit and the installed components. */
@Composable
fun DiagnosticsDetails(diagnostics: LocalRuntimeDiagnostics) {
    SectionCard {
        // A missing version or port shows the shared "none" text rather than an empty line.
        Text(stringResource(R.string.runtime_version, diagnostics.version ?: stringResource(R.string.common_none)))
        Text(stringResource(R.string.runtime_port, diagnostics.port?.toString() ?: stringResource(R.string.common_none)))
        Text(stringResource(R.string.runtime_restarts, diagnostics.restartCount))
        // The last exit line appears only when an exit code is recorded.
        diagnostics.lastExitCode?.let { Text(stringResource(R.string.runtime_last_exit, it)) }
        RuntimeScreenContent_ScreenBlock(diagnostics, 2)()
    }
}

/**
 * The runtime environment (always there) and the full development tools: [installed] greys the
 * box out; ticking it when [enabled] installs them through [onInstall].
 */
@Composable
fun SetupSection(installed: Boolean, enabled: Boolean, onInstall: () -> Unit) {
    // SetupPanel returns content that is applied to the card's column. Only checking the box calls
    // onInstall, and unchecking does nothing. The third value is true when the tools are installed
    // or when installing is not enabled.
    SectionCard { SetupPanel({ checked -> if (checked) onInstall() }, installed, installed || !enabled)(this) }
}

/** Storage sizes. */
@Composable
fun DiagnosticsSummary(diagnostics: LocalRuntimeDiagnostics) {
    SectionCard { RuntimeScreenContent_ScreenBlock(diagnostics, 0)() }
}

/**
 * The wireless-debugging link that lets the agents drive this phone: [state] of the link,
 * [pairing] / [connecting] while adb works. [onFind] looks for the debugging service, [onPair]
 * takes the pairing port and code, [onDisconnect] drops the link.
 */
@Composable
fun ItemsSection(
    state: AdbUpdateState,
    pairing: Boolean,
    connecting: Boolean,
    onFind: () -> Unit,
    onPair: (Any?) -> Unit,
    onDisconnect: () -> Unit,
) {
    // The typed port and code survive rotation; they are cleared only when the section leaves
    // composition.
    var port by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    SectionCard {
        Text(stringResource(R.string.adb_title), fontWeight = FontWeight.SemiBold)
        Text(
            when (state) {
                // Any state not listed here shows the generic "working" text.
                ChatOptions -> stringResource(R.string.adb_idle)
                is PairedState -> stringResource(R.string.adb_paired, state.port)
                is app.runtime.ConnectedState -> stringResource(R.string.adb_connected, state.port)
                is DiscoveryError -> state.message
                is ErrorResult -> state.message
                is ErrorResult.AdbPairing -> state.message
                else -> stringResource(R.string.adb_working)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A single indeterminate bar covers both pairing and connecting.
        if (pairing || connecting) LinearProgressIndicator(Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The port keeps only digits, at most 5, so the toInt in the pair button always fits
            // an Int (at most 99999). The code likewise keeps at most 6 digits.
            OutlinedTextField(port, { port = it.filter(Char::isDigit).take(5) }, Modifier.weight(1f), label = { Text(stringResource(R.string.adb_pair_port)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(code, { code = it.filter(Char::isDigit).take(6) }, Modifier.weight(1f), label = { Text(stringResource(R.string.adb_pair_code)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Pairing needs a non-empty port and exactly 6 code digits. Port "37125" and code
            // "123456" send the pair 37125 to "123456"; with an empty port the button stays
            // disabled, so toInt never sees an empty string.
            Button(onClick = { onPair(port.toInt() to code) }, enabled = !pairing && port.isNotEmpty() && code.length == 6) { Text(stringResource(R.string.adb_pair)) }
            // Searching is blocked while pairing or connecting.
            TextButton(onClick = onFind, enabled = !pairing && !connecting) { Text(stringResource(R.string.adb_find)) }
            // Disconnect stays enabled while connecting but not while pairing, and never in the
            // idle state.
            TextButton(onClick = onDisconnect, enabled = state != ChatOptions && !pairing) { Text(stringResource(R.string.adb_disconnect)) }
        }
    }
}

/** The end of the server's log. */
@Composable
fun DiagnosticsNotes(notes: String) {
    // With blank notes the whole section, card and title included, is left out.
    if (notes.isBlank()) return
    SectionCard {
        Text(stringResource(R.string.runtime_log), fontWeight = FontWeight.SemiBold)
        // Logs longer than 40 lines are cut off at 40.
        Text(notes, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall, maxLines = 40)
    }
}

/** Reinstall ([onReinstall]) and delete ([onDelete]); [deleting] while a delete runs. */
@Composable
fun ActionsSection(enabled: Boolean, deleting: Boolean, onReinstall: () -> Unit, onDelete: () -> Unit) {
    // Both buttons are off while a delete runs, so a reinstall cannot start in the middle of one.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onReinstall, enabled = enabled && !deleting) { Text(stringResource(R.string.runtime_reinstall)) }
        // The test tag lets UI tests find the delete button.
        Button(onClick = onDelete, enabled = enabled && !deleting, modifier = Modifier.testTag("runtime-delete")) { Text(stringResource(R.string.runtime_delete)) }
    }
    // The bar sits under the row and shows only while a delete runs.
    if (deleting) LinearProgressIndicator(Modifier.fillMaxWidth())
}

/** A message card, e.g. the last error. */
@Composable
fun MessageSection(title: String, message: String) {
    // Uses the error container colors instead of SectionCard, so the message stands out from the
    // other sections.
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onErrorContainer)
            Text(message, color = MaterialTheme.colorScheme.onErrorContainer)
        }
    }
}

/**
 * The shared card of the sections: full width, 14 dp padding and 6 dp between its children.
 */
@Composable
private fun SectionCard(content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
}
