package app.settings

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.compose.ui.platform.LocalContext
import app.agent.status.AgentId
import app.assistant.actions.ClaudeSettingsActions
import app.runtime.ClaudeCodeUiState
import app.ui.LocalRuntimeManagementRoute
import app.agent.status.ConnectionManager
import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import app.assistant.actions.RouteUrlCodec
import app.assistant.actions.SettingsNavAction
import app.settings2.AgentSettings
import app.settings2.SettingsStore
import app.settings3.AgentInstructionsScreen
import app.settings3.McpSettingsScreen
import app.settings3.OpenCodeAgentRoute
import app.ui.CodeViewerScreen
import app.ui.CodeViewerViewModel
import app.ui.localWorkspaceFiles
import app.ui.FileBrowserScreen
import app.ui.FileBrowserViewModel
import app.ui.RemoteConnectionScreen
import app.ui.WorkspaceViewModel
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R

/**
 * Content of the routes whose screens take their state from the graph's holders, chosen by the
 * constructor: the remote connection form, the OpenCode MCP servers, the agent instructions, a
 * workspace's files and the code viewer.
 */
class AgentRoute private constructor(
    private val kind: Int,
    private val navController: NavHostController,
    private val first: Any?,
    private val second: Any?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    /** Route "remote-connection": [onComplete] runs once a connection was saved. */
    constructor(viewModel: WorkspaceViewModel, navController: NavHostController, onComplete: () -> Unit) :
        this(REMOTE_CONNECTION, navController, viewModel, onComplete)

    /** Route "settings-agent-opencode": the on-device OpenCode runtime of [context]'s application. */
    constructor(context: Context, navController: NavHostController, claudeState: () -> Any?) :
        this(OPEN_CODE, navController, context, claudeState)

    /** Route "settings-mcp": the OpenCode server's MCP servers. */
    constructor(connections: ConnectionManager, context: Context, navController: NavHostController, kind: Int) :
        this(kind, navController, connections, context)

    /** Route "settings-agent-instructions": [currentSettings] gives the stored settings. */
    constructor(currentSettings: () -> Any?, settings: SettingsStore, navController: NavHostController, kind: Int) :
        this(kind, navController, currentSettings, settings)

    /** Route "settings-system-prompt" (kind 2): [claudeState] gives the Claude Code state, [actions] its setters. */
    constructor(claudeState: () -> Any?, actions: ClaudeSettingsActions, navController: NavHostController, kind: Int) :
        this(kind, navController, claudeState, actions)

    /** Route "local-runtime-management" (kind 5): the on-device runtime of [application]. */
    constructor(application: AndCodeApplication, viewModel: WorkspaceViewModel, navController: NavHostController, kind: Int) :
        this(kind, navController, application, viewModel)

    /** Route "workspace-detail": [workspace] gives the open workspace, [client] its runtime. */
    constructor(workspace: () -> Any?, client: () -> Any?, navController: NavHostController, kind: Int) :
        this(kind, navController, workspace, client)

    /** Route "code-viewer/{runtimeId}/{workspacePath}/{filePath}". */
    constructor(navController: NavHostController, workspace: () -> Any?, application: AndCodeApplication) :
        this(CODE_VIEWER, navController, workspace, application)

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        when (kind) {
            REMOTE_CONNECTION -> RemoteConnectionScreen(
                viewModel = first as WorkspaceViewModel,
                onBack = { navController.popBackStack() },
                onSaved = second as () -> Unit,
            )
            OPEN_CODE -> OpenCodeAgentRoute(
                { navController.popBackStack() },
                SettingsNavAction(navController, 9),
                SettingsNavAction(navController, 10),
                SettingsNavAction(navController, 12),
            )
            MCP -> McpSettingsScreen(first as ConnectionManager, AgentId.OPEN_CODE, {}, { navController.popBackStack() })
            INSTRUCTIONS -> {
                val store = second as SettingsStore
                val settings by store.settingsFlow.collectAsState()
                AgentInstructionsScreen(
                    instructions = ((first as () -> Any?).invoke() as? AgentSettings ?: settings).agentInstructions,
                    onSave = { store.setAgentInstructions(it); navController.popBackStack() },
                    onBack = { navController.popBackStack() },
                )
            }
            SYSTEM_PROMPT -> {
                val actions = second as ClaudeSettingsActions
                val claude = (first as () -> Any?).invoke() as? ClaudeCodeUiState
                val store = (LocalContext.current.applicationContext as AndCodeApplication).claudeCodeController.settings
                val presets by store.entries.collectAsState()
                val selectedId by store.selectedId.collectAsState()
                SystemPromptScreen(
                    presets, selectedId, claude?.installed ?: false,
                    actions.onSelectSystemPrompt, actions.onSaveSystemPrompt, actions.onDeleteSystemPrompt,
                ) { navController.popBackStack() }
            }
            LOCAL_RUNTIME -> {
                val application = first as AndCodeApplication
                LocalRuntimeManagementRoute(application.runtimeManager(), application.networkDiscovery()) { navController.popBackStack() }
            }
            WORKSPACE_DETAIL -> {
                val workspace = (first as () -> Any?).invoke() as? WorkspaceRef
                val client = (second as () -> Any?).invoke() as? SessionClient
                if (workspace != null && client != null) {
                    val viewModel = viewModel(key = "files-" + client.id + workspace.path) { FileBrowserViewModel(client, workspace) }
                    FileBrowserScreen(viewModel, workspace.name, { navController.popBackStack() }, app.navigation.DeferredAction(8, navController, workspace).takeIf { client.location == app.agent.status.ProviderLocation.LOCAL }) { filePath ->
                        navController.navigate(RouteUrlCodec.fileUrl(client.id, workspace.path, filePath))
                    }
                }
            }
            else -> {
                val arguments = entry.arguments
                val runtimeId = RouteUrlCodec.decode(arguments?.getString("runtimeId").orEmpty())
                val workspacePath = RouteUrlCodec.decode(arguments?.getString("workspacePath").orEmpty())
                val filePath = RouteUrlCodec.decode(arguments?.getString("filePath").orEmpty())
                val client = (second as AndCodeApplication).connections().findConnection(runtimeId)
                if (client != null) {
                    val viewModel = viewModel(key = "code-$runtimeId$workspacePath$filePath") { CodeViewerViewModel(client, workspacePath, filePath, localWorkspaceFiles((second as AndCodeApplication).runtimeDir, client)) }
                    val state by viewModel.stateFlow.collectAsState()
                    CodeViewerScreen(
                        state = state,
                        onBack = { navController.popBackStack() },
                        title = filePath.substringAfterLast('/'),
                        onEdit = viewModel::startEditing,
                        onTextChange = viewModel::updateText,
                        onSave = viewModel::save,
                        onCancelEdit = viewModel::cancelEditing,
                    )
                } else {
                    androidx.compose.material3.Text(stringResource(R.string.providers_no_connection))
                }
            }
        }
    }

    private companion object {
        const val MCP = 0
        const val SYSTEM_PROMPT = 2
        const val INSTRUCTIONS = 3
        const val LOCAL_RUNTIME = 5
        const val WORKSPACE_DETAIL = 6
        const val REMOTE_CONNECTION = 100
        const val CODE_VIEWER = 101
        const val OPEN_CODE = 102
    }
}
