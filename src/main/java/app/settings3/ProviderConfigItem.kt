/*
 * Adds two lazy-list items for the provider config JSON: a row of actions and a body that is
 * either an editable text field or a read-only view. Both items switch on isEditing, so callers
 * should pass the same value to each. The action row starts, cancels and saves edits through the
 * view model, which keeps the draft text in FocusState.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.CodeFontFamily

internal fun LazyListScope.configActionsItem(
    isEditing: Boolean,
    viewModel: ProviderSettingsViewModel,
    state: FocusState,
) {
    item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While editing, the row shows Cancel and Save. Otherwise it shows only Edit, and only
            // when the config is editable, so the row can be empty.
            if (isEditing) {
                IconButton(onClick = viewModel::cancelEdit) {
                    Icon(Icons.Default.Close, contentDescription = "Cancel")
                }
                // Save is disabled while a save is running, so repeated taps cannot start a second
                // save.
                IconButton(onClick = viewModel::saveConfig, enabled = !state.isSaving) {
                    SaveButtonContent(state)
                }
            } else if (state.configEditable) {
                IconButton(onClick = viewModel::startEditConfig) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit JSON")
                }
            }
        }
    }
}

internal fun LazyListScope.configItem(
    isEditing: Boolean,
    state: FocusState,
    viewModel: ProviderSettingsViewModel,
) {
    item {
        if (isEditing) {
            // A null draft shows as an empty field. Each keystroke goes to updateConfigDraft, and
            // the field changes only when the new draft comes back in state.
            OutlinedTextField(
                value = state.configEditDraft ?: "",
                onValueChange = viewModel::updateConfigDraft,
                modifier = Modifier.fillMaxWidth().height(400.dp),
                textStyle = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 11.sp,
                    fontFamily = CodeFontFamily,
                ),
            )
        } else {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                tonalElevation = 1.dp,
            ) {
                ConfigJsonContent(state)
            }
        }
    }
}
