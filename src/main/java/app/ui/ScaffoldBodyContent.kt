/*
 * Lays out the runtime management screen body as one scrolling column, built from a
 * RuntimeManagementUiState snapshot and callbacks forwarded to the section composables. From top
 * to bottom the sections are the loading bar, update progress, update event, the diagnostics group
 * and any error message. Each section is shown only when its state is present.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.agent.status.Unavailable
import app.agent.status.UnsupportedAbi
import app.agent.status.Updating
import app.screens.ActionsSection
import app.screens.DiagnosticsDetails
import app.screens.DiagnosticsHeader
import app.screens.DiagnosticsNotes
import app.screens.DiagnosticsSummary
import app.screens.ItemsSection
import app.screens.MessageSection
import app.screens.SetupSection
import app.screens.UpdateEventSection
import app.screens.UpdatingSection

class ScaffoldBodyContent(
    val uiState: RuntimeManagementUiState,
    val enabled: Boolean,
    val onAction: () -> Unit,
    val onPrimary: () -> Unit,
    val onItemClick: (Any?) -> Unit,
    val onSecondary: () -> Unit,
    val onRefresh: () -> Unit,
    val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (uiState.loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            val updating = uiState.status as? Updating
            if (updating != null) {
                UpdatingSection(updating)
            }
            uiState.updateEvent?.let { event ->
                UpdateEventSection(event)
            }
            // Setup, items, notes and actions render only while diagnostics is non-null, so they
            // stay hidden when there is no diagnostics report, even if items exist.
            uiState.diagnostics?.let { diagnostics ->
                DiagnosticsHeader(diagnostics)
                DiagnosticsDetails(diagnostics)
                if (uiState.showSetup) {
                    SetupSection(uiState.setupState, enabled, onAction)
                }
                DiagnosticsSummary(diagnostics)
                ItemsSection(uiState.items, uiState.selection, uiState.itemState, onPrimary, onItemClick, onSecondary)
                DiagnosticsNotes(diagnostics.notes)
                // This checks the diagnostics status, not the uiState.status used for the updating
                // section, and hides actions for the UnsupportedAbi and Unavailable cases.
                if (diagnostics.status !is UnsupportedAbi && diagnostics.status !is Unavailable) {
                    ActionsSection(
                        enabled,
                        uiState.actionState,
                        onRefresh,
                        onDismiss,
                    )
                }
            }
            // The error message sits outside the diagnostics block, so it shows whether or not
            // diagnostics exist.
            uiState.errorMessage?.let { error ->
                MessageSection(
                    stringResource(2131755837),
                    error,
                )
            }
        }
    }
}
