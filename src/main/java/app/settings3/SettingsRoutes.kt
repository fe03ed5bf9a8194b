/*
 * Two route entry points that build each screen's view model and pass it to the matching content
 * composable. Strings the model needs are resolved in composition first.
 */
package app.settings3

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.agent.status.AgentId
import app.agent.status.ConnectionManager
import com.dalvaro.andcode.R

/** Route "settings-server-info": the selected connection's server info. */
@Composable
fun ServerInfoScreen(connections: ConnectionManager, onBack: () -> Unit) {
    // With no key, one FocusHost is kept per view-model store owner; the factory runs only when
    // none exists yet.
    val viewModel = viewModel { FocusHost(connections) }
    ServerInfoContent(viewModel, onBack)
}

/**
 * Routes "settings-mcp-*": the MCP servers of [agentId]'s runtime. [onAction] receives each
 * sign-in page the screen opens.
 */
@Composable
fun McpSettingsScreen(connections: ConnectionManager, agentId: AgentId, onAction: (String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Resolved here because the factory lambda below is not composable and cannot read resources.
    val agentName = stringResource(agentId.labelRes)
    val description = stringResource(R.string.mcp_description)
    val statusFormat = stringResource(R.string.mcp_status_format)
    // Keyed by agent id, so each agent keeps its own model. The strings are captured only when
    // that model is first created.
    val viewModel = viewModel(key = "mcp-" + agentId.id) {
        AgentSetupViewModel(connections, agentId, agentName, description).also { it.authStatusFormat = statusFormat }
    }
    McpServersScreen(viewModel, stringResource(R.string.mcp_title_format, agentName), { url ->
        onAction(url)
        Comparisons.openUrl(context, url)
    }, onBack)
}
