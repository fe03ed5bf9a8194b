/*
 * Shows the form for adding a remote OpenCode server or editing one, built around a
 * ConnectionForm-like state that the view model hands over once through takeConnectionForm. Every
 * field edit writes a changed copy back into that shared form state. Three actions read or change
 * it: a health check run by HealthCheckAction, saving through viewModel.saveConnection, and a
 * network search started by StartDiscoveryLambda whose results TargetListContent lists. Local
 * flags (makeDefault, discovering, searching, services) live only as long as the screen stays in
 * composition.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import kotlinx.coroutines.launch

/**
 * Adds a remote OpenCode server, or edits the saved one the workspaces page handed over: the form,
 * a search of the local network that fills the form from a server found there, a health check,
 * and saving the connection through [viewModel].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RemoteConnectionScreen(
    viewModel: WorkspaceViewModel,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so the form is taken from the view model only on first composition; later
    // recompositions keep editing this same state.
    val form = remember { viewModel.takeConnectionForm() }
    // Starts checked; its value is passed to saveConnection when saving.
    val makeDefault = remember { mutableStateOf(true) }
    // discovering decides whether the result list is shown, while searching only disables the
    // search button.
    val discovering = remember { mutableStateOf(false) }
    val searching = remember { mutableStateOf(false) }
    val services = remember { mutableStateOf<List<ServiceEndpoint>>(emptyList()) }
    // Rebuilt only when the context or the composition's coroutine scope changes.
    val startDiscovery = remember(context, scope) {
        StartDiscoveryLambda(context, scope, discovering, services, searching, 0)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.remote_connection_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.code_viewer_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A snapshot for drawing; the change handlers copy form.value again, so each edit
            // starts from the latest form.
            val value = form.value
            OutlinedTextField(
                value = value.modelName,
                onValueChange = { form.value = form.value.copy(modelName = it) },
                label = { Text(stringResource(R.string.remote_connection_name)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // A new URL clears the earlier health result, because that check was made against the
            // old address.
            OutlinedTextField(
                value = value.baseUrl,
                onValueChange = { form.value = form.value.copy(baseUrl = it, healthy = null, healthMessage = null) },
                label = { Text(stringResource(R.string.remote_connection_url)) },
                singleLine = true,
                isError = value.baseUrl.isNotBlank() && !value.isValid(),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = value.username,
                onValueChange = { form.value = form.value.copy(username = it) },
                label = { Text(stringResource(R.string.remote_connection_username)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Masked on screen; the form still holds the plain text.
            OutlinedTextField(
                value = value.password,
                onValueChange = { form.value = form.value.copy(password = it) },
                label = { Text(stringResource(R.string.remote_connection_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = makeDefault.value, onCheckedChange = { makeDefault.value = it })
                Text(stringResource(R.string.remote_connection_make_default))
            }
            value.healthMessage?.let {
                // Only healthy == true shows the primary colour; false or a null result show the
                // message in the error colour.
                Text(it, color = if (value.healthy == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Launched in the composition's scope, so the check is cancelled if the screen
                // leaves composition; disabled while checking to avoid overlapping checks.
                OutlinedButton(
                    onClick = { scope.launch { HealthCheckAction(viewModel::checkHealth, form, context).run() } },
                    enabled = value.isValid() && !value.checking,
                ) { Text(stringResource(R.string.remote_connection_test)) }
                // onSaved runs right after saveConnection returns, without waiting for any result
                // from it.
                Button(
                    onClick = {
                        viewModel.saveConnection(form.value, makeDefault.value)
                        onSaved()
                    },
                    enabled = value.isValid(),
                ) { Text(stringResource(R.string.remote_connection_save)) }
            }
            // Disabled while a search is running, so only one search runs at a time.
            OutlinedButton(onClick = startDiscovery, enabled = !searching.value) {
                Text(stringResource(R.string.remote_connection_discover))
            }
            if (discovering.value) {
                // Builds the list of found services, which has access to the form, and invokes it
                // on the spot.
                TargetListContent(searching, services, form, searching, 0)()
            }
        }
    }
}
