/*
 * Shows a full-screen editor for a single block of instruction text, with a back button and a save
 * action in the top bar. The text being edited lives only on this screen until Save passes the
 * trimmed result to the caller, and leaving with the back button discards it. When the
 * `instructions` argument changes, the editor starts over from the new value.
 */
package app.settings3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/**
 * The instructions every agent on this device gets next to the app's own context (route
 * "settings-agent-instructions"). Saving hands the edited text to [onSave].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AgentInstructionsScreen(instructions: String, onSave: (String) -> Unit, onBack: () -> Unit) {
    // `rememberSaveable` keeps unsaved edits across activity recreation. Keying it on
    // `instructions` resets the field once a save, or any other outside change, updates the stored
    // text.
    var text by rememberSaveable(instructions) { mutableStateOf(instructions) }
    // Save trims the text both before comparing it and before storing it. As a result, edits that
    // only add surrounding whitespace leave the button disabled and are never written.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_agent_instructions)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.settings_back)) }
                },
                actions = {
                    TextButton(onClick = { onSave(text.trim()) }, enabled = text.trim() != instructions.trim()) {
                        // Uses the shared save label from the string resources rather than a
                        // string of its own.
                        Text(stringResource(R.string.custom_provider_save))
                    }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // The hint appears above the field and stays visible while the user types.
            Text(stringResource(R.string.agent_instructions_hint), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // `weight(1f)` makes the field fill the height the hint leaves. Long text scrolls
            // inside the field rather than growing the column.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 12.dp),
                placeholder = { Text(stringResource(R.string.agent_instructions_placeholder)) },
            )
        }
    }
}
