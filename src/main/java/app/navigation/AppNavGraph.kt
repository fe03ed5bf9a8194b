/*
 * Registers the app's screen routes on a Navigation Compose graph builder. Each destination is
 * wired to the view models, launchers, callbacks and MutableState holders the caller supplies.
 * AppNavGraph is itself a function of NavGraphBuilder, so one call adds every destination in the
 * order written. Adapter objects are built inside invoke just before the routes that use them.
 * Each adapter instance is shared by every route it is passed to, so a change made on one screen
 * through it is seen by the others.
 */
package app.navigation

import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import android.content.Context
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.activity.result.ActivityResultLauncher
import app.agent.status.ConnectionManager
import app.settings3.ProviderAuthViewModel
import app.runtime.DispatchLambda as ScheduleArgumentSpec
import app.chat.SessionViewModel
import app.chat.StateGetter as StateUpdater
import app.coroutines.LambdaDispatcher as LaunchCallback
import app.schedule.ScheduleViewModel
import app.settings.AgentRoute
import app.assistant.actions.AgentSettingsRoute
import app.assistant.actions.AntigravitySettingsActions
import app.assistant.actions.SettingsScreenContent as AuthSettingsRoute
import app.assistant.actions.ClaudeSettingsActions
import app.assistant.actions.ProviderSettingsRoute
import app.assistant.actions.RouteContentFactory
import app.assistant.actions.SettingsScreen
import app.assistant.actions.WorkspaceContent
import app.ui.ScreenContentLambda as ClaudeAgentRoute
import app.ui.WorkspaceViewModel
import androidx.navigation.navArgument
import com.dalvaro.andcode.AndCodeApplication
import app.settings3.ProviderAuthViewModel2
import java.io.File
import kotlinx.coroutines.CoroutineScope
import app.navigation.ActionRunnable as ScopeAction
import app.navigation.ModeChangeHandler as ClaudeStateAction
import app.navigation.RepoUrlProvider as FlagAction
import app.navigation.ServiceModeHandler as ApplicationStateAction
import app.navigation.StateUpdateAction as StateToggle
import app.runtime.AntigravityControllerState
import app.runtime.CodexUiState
import app.settings3.ProviderAuthDialogState
import app.settings3.SettingsUiState
import app.ui.WorkspaceUiState
import app.chat.ChatUiState
import app.context.ContextAction

/**
 * Only forwards references: the state holders, launchers and scopes are created and owned by the
 * caller and are passed on unchanged, so one holder can reach several routes. For example,
 * settingsState goes to android-setup, chat and schedule-edit, and into two updaters built in
 * invoke. Plain values such as chatSessionId, chatTitle and onboardingComplete are fixed at
 * construction, so routes only see new values through a new AppNavGraph.
 */
class AppNavGraph(
    val navController: NavHostController,
    val appSettings: ProviderAuthViewModel2,
    val appVersion: String,
    val onOpenAssistantSettings: () -> Unit,
    val application: AndCodeApplication,
    val context: Context,
    val claudeViewModel: WorkspaceViewModel,
    val onCompleteOnboarding: () -> Unit,
    val setupState: ProviderAuthViewModel,
    val androidSetupState: MutableState<ChatUiState>,
    val settingsState: MutableState<WorkspaceUiState>,
    val modelState: MutableState<AntigravityControllerState>,
    val agentState: MutableState<CodexUiState>,
    val mcpState: MutableState<ProviderAuthDialogState>,
    val providerState: MutableState<SettingsUiState>,
    val chatState: MutableState<*>,
    val chatRepository: SessionViewModel,
    val chatSessionId: String?,
    val chatTitle: String?,
    val onChatEvent: (String) -> Unit,
    val chatLauncher: ActivityResultLauncher<*>,
    val onNavigateBack: () -> Unit,
    val uiController: SoftwareKeyboardController?,
    val coroutineScope: CoroutineScope,
    val drawerState: DrawerState,
    val navigationRoutes: List<String>,
    val chatListState: MutableState<*>,
    val cacheDirectory: File,
    val appScope: CoroutineScope,
    val runtimeIdState: MutableState<*>,
    val listState: MutableState<*>,
    val sessionState: MutableState<*>,
    val onboardingStep: MutableState<*>,
    val runtimeState: MutableState<*>,
    val agentSessionState: MutableState<*>,
    val pendingListState: MutableState<*>,
    val pagerState: MutableState<*>,
    val sheetState: MutableState<*>,
    val editorState: MutableState<*>,
    val workspacesState: MutableState<*>,
    val gitState: MutableIntState,
    val terminalState: MutableState<*>,
    val settingsLauncher: ActivityResultLauncher<*>,
    val onboardingComplete: Boolean,
    val browserState: MutableState<*>,
    val voiceLauncher: ActivityResultLauncher<*>,
    val viewerState: MutableState<*>,
    val scheduleViewModel: ScheduleViewModel,
    val schedulesState: MutableState<*>,
    val scheduleDetailState: MutableState<*>,
    val scheduleListState: MutableState<*>,
    val workspaceLauncher: ActivityResultLauncher<*>,
    val workspaceState: MutableState<*>,
) : (NavGraphBuilder) -> Unit {
    // Two registration styles are mixed. With `content = X(...)`, the screen object is built once,
    // when the graph is built, and used directly as the destination's content lambda. With `{
    // X(...).invoke(this, it) }`, a new object is built each time the content lambda runs, with
    // the AnimatedContentScope as this and the NavBackStackEntry as it.
    override operator fun invoke(navGraphBuilder: NavGraphBuilder) {
        // The onboarding, settings-agents, settings-legal and settings-legal-document routes all
        // use RouteContent with only navController and a distinct integer from 0 to 3.
        navGraphBuilder.composable("onboarding", content = RouteContent(
            navController,
            0,
        ))

        // Finishing setup is reported through onCompleteOnboarding. androidSetupState is also
        // shared with chat and with the Claude and Antigravity state actions built below.
        navGraphBuilder.composable("android-setup") { AuthSettingsScreen(
            application,
            claudeViewModel,
            setupState,
            context,
            appSettings,
            androidSetupState,
            navController,
            onCompleteOnboarding,
            settingsState,
            modelState,
            agentState,
            providerState,
            mcpState,
        ).invoke(this, it) }

        // Chat takes the widest set of inputs, including both coroutine scopes, the drawer, the
        // keyboard controller and most shared state holders. A fresh ChatRoute is built from these
        // references whenever the content lambda runs.
        navGraphBuilder.composable("chat") { ChatRoute(
            chatState,
            chatRepository,
            chatSessionId,
            chatTitle,
            appSettings,
            application,
            androidSetupState,
            settingsState,
            navController,
            onChatEvent,
            chatLauncher,
            claudeViewModel,
            onNavigateBack,
            uiController,
            coroutineScope,
            drawerState,
            navigationRoutes,
            chatListState,
            context,
            cacheDirectory,
            appScope,
            runtimeIdState,
            listState,
            sessionState,
            providerState,
            onboardingStep,
            modelState,
            runtimeState,
            agentSessionState,
            pendingListState,
            pagerState,
            sheetState,
            editorState,
            workspacesState,
            gitState,
        ).invoke(this, it) }

        // These adapters are built once per graph build and reused below. terminalToggle and
        // settingsLaunch both wrap terminalState, and settingsUpdater and agentSettingsUpdater
        // both wrap settingsState with different integers.
        val terminalToggle = StateToggle(terminalState, 0)
        val settingsLaunch = LaunchCallback(settingsLauncher, 16, terminalState)
        val scopeAction = ScopeAction(uiController, coroutineScope, drawerState, 0)
        // Captures the onboardingComplete value given at construction, so it does not follow later
        // changes; the settings and settings-voice routes share it.
        val onboardingFlag = FlagAction(1, onboardingComplete)
        val onboardingStepUpdater = StateUpdater(onboardingStep, 3)
        val settingsUpdater = StateUpdater(settingsState, 4)
        val browserToggle = StateToggle(browserState, 1)
        val agentSessionUpdater = StateUpdater(agentSessionState, 5)
        // Both objects are read from application once. settings feeds the settings and
        // agent-instructions routes, and connections feeds settings-mcp and the four
        // AgentSettingsRoute destinations.
        val settings = application.settings()
        val connections = application.connections()
        val contextAction = ContextAction(context, 5)
        // The opencode, Claude and system-prompt routes all write settingsState through this one
        // updater.
        val agentSettingsUpdater = StateUpdater(settingsState, 6)
        // Claude Code actions shared by the agent and system prompt settings screens
        val claudeActions = ClaudeSettingsActions(
            claudeViewModel::installClaudeCode,
            claudeViewModel::updateClaudeCode,
            ClaudeStateAction(claudeViewModel, androidSetupState, 0),
            claudeViewModel::beginClaudeSignIn,
            claudeViewModel::submitClaudeSignInCode,
            claudeViewModel::cancelClaudeSignIn,
            claudeViewModel::signOutClaude,
            ClaudeAction(claudeViewModel, 0),
            ViewModelCallback(6, claudeViewModel),
            claudeViewModel::deleteClaudeSystemPromptPreset,
        )
        val modelUpdater = StateUpdater(modelState, 7)
        // application.antigravity() is called once per bound method reference, and each reference
        // keeps the receiver returned by its own call. The state action receives
        // androidSetupState, as the Claude one does.
        val antigravityActions = AntigravitySettingsActions(
            application.antigravity()::install,
            application.antigravity()::update,
            ApplicationStateAction(application, androidSetupState, 0),
            application.antigravity()::beginAuth,
            application.antigravity()::submitAuthCode,
            application.antigravity()::cancelAuth,
            application.antigravity()::logout,
        )
        val voiceLaunch = LauncherAction(voiceLauncher, 2, viewerState)

        navGraphBuilder.composable("settings", content = SettingsScreen(
            appSettings,
            onboardingFlag,
            terminalToggle,
            settingsLaunch,
            agentSessionUpdater,
            settings,
            appVersion,
            scopeAction,
            onOpenAssistantSettings,
            navController,
            browserToggle,
            context,
        ))
        // Reuses onboardingFlag and onOpenAssistantSettings from the settings route and adds its
        // own updaters, contextAction and voiceLaunch, which pairs voiceLauncher with viewerState.
        navGraphBuilder.composable("settings-voice") { VoiceRouteContent(
            appSettings,
            context,
            onboardingStepUpdater,
            settingsUpdater,
            contextAction,
            voiceLaunch,
            onboardingFlag,
            onOpenAssistantSettings,
            navController,
        ).invoke(this, it) }
        navGraphBuilder.composable("settings-agents", content = RouteContent(
            navController,
            3,
        ))
        navGraphBuilder.composable("settings-agent-opencode") { AgentRoute(
            context,
            navController,
            agentSettingsUpdater,
        ).invoke(this, it) }
        // Model visibility passes appSettings with 1, while settings-agent-codex passes context
        // with 0 to the same class.
        navGraphBuilder.composable("settings-model-visibility") { AuthSettingsRoute(
            1,
            navController,
            appSettings,
        ).invoke(this, it) }
        // The Claude and Antigravity agent routes share ClaudeAgentRoute, each built once with its
        // own updater, actions bundle and integer.
        navGraphBuilder.composable("settings-agent-claude", content = ClaudeAgentRoute(
            agentSettingsUpdater,
            claudeActions,
            navController,
            context,
            1,
        ))
        // Shares claudeActions and agentSettingsUpdater with settings-agent-claude, so both
        // screens act through the same objects.
        navGraphBuilder.composable("settings-system-prompt") { AgentRoute(
            agentSettingsUpdater,
            claudeActions,
            navController,
            2,
        ).invoke(this, it) }
        // Works on the settings object read above and writes through agentSessionUpdater, the same
        // updater the main settings screen uses.
        navGraphBuilder.composable("settings-agent-instructions") { AgentRoute(
            agentSessionUpdater,
            settings,
            navController,
            3,
        ).invoke(this, it) }
        navGraphBuilder.composable("settings-agent-antigravity", content = ClaudeAgentRoute(
            modelUpdater,
            antigravityActions,
            navController,
            context,
            2,
        ))
        navGraphBuilder.composable("settings-agent-codex") { AuthSettingsRoute(
            0,
            navController,
            context,
        ).invoke(this, it) }
        navGraphBuilder.composable("settings-providers", content = ProviderSettingsRoute(
            appSettings,
            context,
            navController,
            0,
        ))
        navGraphBuilder.composable("settings-github", content = ProviderSettingsRoute(
            appSettings,
            context,
            navController,
            1,
        ))
        navGraphBuilder.composable("settings-mcp") { AgentRoute(
            connections,
            context,
            navController,
            0,
        ).invoke(this, it) }
        // The three MCP agent routes and server info all use AgentSettingsRoute over the one
        // connections object, differing only by the integer 0 to 3.
        navGraphBuilder.composable("settings-mcp-claude", content = AgentSettingsRoute(
            connections,
            navController,
            0,
        ))
        navGraphBuilder.composable("settings-mcp-antigravity", content = AgentSettingsRoute(
            connections,
            navController,
            1,
        ))
        navGraphBuilder.composable("settings-mcp-codex", content = AgentSettingsRoute(
            connections,
            navController,
            2,
        ))
        navGraphBuilder.composable("settings-server-info", content = AgentSettingsRoute(
            connections,
            navController,
            3,
        ))
        navGraphBuilder.composable("settings-legal", content = RouteContent(
            navController,
            1,
        ))
        // No navArgument is declared for docId, so Navigation treats the path segment as a string
        // argument.
        navGraphBuilder.composable("settings-legal-document/{docId}", content = RouteContent(
            navController,
            2,
        ))
        // Shares schedulesState and scheduleDetailState with schedule-detail, and onboardingStep
        // with schedule-edit.
        navGraphBuilder.composable("schedules", content = ScheduleRouteContent(
            application,
            uiController,
            coroutineScope,
            drawerState,
            navController,
            scheduleViewModel,
            context,
            schedulesState,
            scheduleDetailState,
            onboardingStep,
        ))
        // The spec's invoke is passed as the NavArgumentBuilder configuration for scheduleId.
        // Because the id is a path segment here, a route without it does not match.
        val scheduleDetailArguments = listOf(navArgument("scheduleId", ScheduleArgumentSpec(25)::invoke))
        navGraphBuilder.composable("schedule-detail/{scheduleId}", arguments = scheduleDetailArguments) { VoiceRouteContent(
            navController,
            scheduleListState,
            scheduleViewModel,
            context,
            chatState,
            application,
            schedulesState,
            scheduleDetailState,
            runtimeIdState,
        ).invoke(this, it) }
        // Here scheduleId is a query parameter, so plain schedule-edit also matches this
        // destination. Opening it without an id works only if the spec makes the argument nullable
        // or gives it a default.
        val scheduleEditArguments = listOf(navArgument("scheduleId", ScheduleArgumentSpec(26)::invoke))
        navGraphBuilder.composable("schedule-edit?scheduleId={scheduleId}", arguments = scheduleEditArguments, content = ScheduleDetailComposable(
            appSettings,
            scheduleViewModel,
            navController,
            schedulesState,
            onboardingStep,
            providerState,
            settingsState,
            chatState,
        ))

        // workspacesAction and workspacesCallback both wrap workspacesState with different
        // integers. workspacesAction is shared by workspace-detail and code-viewer, and
        // chatUpdater lets workspace-detail write chatState.
        val workspacesAction = StateAction(workspacesState, 28)
        val workspacesCallback = StateCallback(workspacesState, 14)
        val chatUpdater = StateUpdater(chatState, 2)
        val workspaceLaunch = LaunchRequest(workspaceLauncher, 3)
        val workspaceAction = app.ui.StorageAccessRequest(context)

        // Receives the same onCompleteOnboarding callback as android-setup.
        navGraphBuilder.composable("remote-connection") { AgentRoute(
            claudeViewModel,
            navController,
            onCompleteOnboarding,
        ).invoke(this, it) }
        navGraphBuilder.composable("workspaces", content = WorkspaceContent(
            claudeViewModel,
            workspacesCallback,
            navController,
            workspaceLaunch,
            workspaceAction,
        ))
        navGraphBuilder.composable("local-runtime-management") { AgentRoute(
            application,
            claudeViewModel,
            navController,
            5,
        ).invoke(this, it) }
        navGraphBuilder.composable("workspace-detail") { AgentRoute(
            workspacesAction,
            chatUpdater,
            navController,
            6,
        ).invoke(this, it) }
        // The terminal and guest-browser routes share RouteContentFactory; directory and url
        // arrive as query parameters with no navArgument declared.
        navGraphBuilder.composable("terminal?directory={directory}") { RouteContentFactory(
            application,
            navController,
            0,
        ).invoke(this, it) }
        navGraphBuilder.composable("guest-browser?url={url}") { RouteContentFactory(
            application,
            navController,
            1,
        ).invoke(this, it) }
        // Each placeholder matches a single path segment, so a workspace or file path containing
        // slashes must be URL-encoded before navigating here.
        navGraphBuilder.composable("code-viewer/{runtimeId}/{workspacePath}/{filePath}") { AgentRoute(
            navController,
            workspacesAction,
            application,
        ).invoke(this, it) }
    }
}
