/*
 * Draws one agent's MCP server list from AgentSetupViewModel's state flow and routes every tap
 * back to that view model, which holds all state, including both dialogs' fields. The page
 * recomposes on each state emission. The add dialog shows while showAddDialog is true, and the
 * OAuth code dialog shows while oauthServerName is non-null. Each row shows a connect switch or
 * sign-in buttons only when the state's supportsConnectToggle or supportsOAuth flags allow them,
 * so one screen can serve agents with different abilities.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.McpServer

/**
 * The MCP servers of one agent: their state, connect and sign-in controls, and the add dialog.
 * [onOpenUrl] opens an OAuth sign-in page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun McpServersScreen(viewModel: AgentSetupViewModel, title: String, onOpenUrl: (String) -> Unit, onBack: () -> Unit) {
    // collectAsState makes every state emission recompose the page, including typing in either
    // dialog, since those fields live in the same state.
    val state by viewModel.stateFlow.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.settings_back)) }
                },
                actions = {
                    IconButton(onClick = viewModel::refresh) { Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.mcp_refresh)) }
                    IconButton(onClick = viewModel::showAddDialog) { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.mcp_add)) }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // The description comes straight from the view model, not from the state flow, so it
            // does not change with emissions.
            Text(viewModel.description, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The spinner sits above the list while loading, and servers already in the state stay
            // visible under it.
            if (state.isLoading) CircularProgressIndicator(modifier = Modifier.padding(16.dp).size(24.dp), strokeWidth = 2.dp)
            // An error is shown alongside whatever servers the state still holds, not in place of
            // them.
            state.error?.let { Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
            // Only McpServer elements are drawn; any element of another type in state.servers is
            // dropped here.
            val servers = state.servers.filterIsInstance<McpServer>()
            // The empty message is held back while loading, so an empty list during a load shows
            // the spinner alone.
            if (servers.isEmpty() && !state.isLoading) {
                Text(stringResource(R.string.mcp_empty), modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
            }
            renderSectionTitle(stringResource(R.string.mcp_servers)) {
                // A divider goes before every row except the first, so it only ever separates two
                // rows.
                servers.forEachIndexed { index, server ->
                    if (index > 0) renderDivider()
                    McpServerRow(server, state, viewModel, onOpenUrl)
                }
            }
        }
    }
    // The dialogs are drawn after the Scaffold, over the page. Dismissing outside and the cancel
    // button both call dismissAddDialog.
    if (state.showAddDialog) {
        AlertDialog(
            onDismissRequest = viewModel::dismissAddDialog,
            title = { Text(stringResource(R.string.mcp_add)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The confirm button is enabled only when the name is non-blank, at least one
                    // of command or URL is non-blank, and isAdding is false. For example, a name
                    // with both command and URL blank cannot be confirmed.
                    OutlinedTextField(state.addName, viewModel::updateAddName, label = { Text(stringResource(R.string.mcp_name)) }, singleLine = true)
                    // Command and URL shut each other out: each field is disabled once the other
                    // holds non-blank text, so a new server is entered with one or the other.
                    OutlinedTextField(state.addCommand, viewModel::updateAddCommand, label = { Text(stringResource(R.string.mcp_command)) }, singleLine = true, enabled = state.addUrl.isBlank())
                    OutlinedTextField(state.addUrl, viewModel::updateAddUrl, label = { Text(stringResource(R.string.mcp_url)) }, singleLine = true, enabled = state.addCommand.isBlank())
                }
            },
            confirmButton = {
                Button(onClick = viewModel::addServer, enabled = !state.isAdding && state.addName.isNotBlank() && (state.addCommand.isNotBlank() || state.addUrl.isNotBlank())) {
                    Text(stringResource(R.string.mcp_add_confirm))
                }
            },
            dismissButton = { TextButton(onClick = viewModel::dismissAddDialog) { Text(stringResource(android.R.string.cancel)) } },
        )
    }
    // This dialog is keyed by the server name held in state rather than by a boolean, and it
    // closes once oauthServerName becomes null.
    state.oauthServerName?.let { serverName ->
        AlertDialog(
            onDismissRequest = viewModel::cancelAuth,
            title = { Text(stringResource(R.string.mcp_sign_in_title, serverName)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.mcp_sign_in_code_hint), style = MaterialTheme.typography.bodyMedium)
                    // The code is kept in state.oauthCode, and submit is disabled only while
                    // isAuthenticating, so an empty code can still be submitted.
                    OutlinedTextField(state.oauthCode, viewModel::updateOAuthCode, label = { Text(stringResource(R.string.providers_auth_code)) }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = viewModel::submitOAuthCode, enabled = !state.isAuthenticating) { Text(stringResource(R.string.providers_submit_code)) }
            },
            dismissButton = { TextButton(onClick = viewModel::cancelAuth) { Text(stringResource(android.R.string.cancel)) } },
        )
    }
}

/**
 * Gets the whole McpUiState only to read the capability flags and isAuthenticating; all other
 * values come from the server.
 */
@Composable
private fun McpServerRow(server: McpServer, state: McpUiState, viewModel: AgentSetupViewModel, onOpenUrl: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(server.name, style = MaterialTheme.typography.bodyLarge)
                server.status?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            if (state.supportsConnectToggle) {
                // The switch is on only for the exact status "connected"; any other status, or
                // null, shows it off. Toggling passes the server's name and the new checked value
                // to setConnected.
                Switch(checked = server.status == "connected", onCheckedChange = { viewModel.setConnected(server.name, it) })
            }
        }
        (server.url ?: server.command)?.let { Text(it, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace) }
        // A server error is shown under the row's command or URL line and does not hide the rest
        // of the row.
        server.error?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
        // Sign-in controls appear only for servers typed "remote", and only when the agent
        // supports OAuth.
        if (state.supportsOAuth && server.type == "remote") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // startAuth receives onOpenUrl so the view model can open the sign-in page.
                // Sign-in is disabled on every row while any authentication runs; sign-out has no
                // such gate.
                TextButton(onClick = { viewModel.startAuth(server.name, onOpenUrl) }, enabled = !state.isAuthenticating) { Text(stringResource(R.string.mcp_sign_in)) }
                TextButton(onClick = { viewModel.removeAuth(server.name) }) { Text(stringResource(R.string.mcp_sign_out)) }
            }
        }
    }
}
