/*
 * Composes the app shell: a modal navigation drawer whose drawer content and main area are both
 * objects built here from the shell's collected states. It first remembers the session deletion
 * loader and the session-opening callback, then creates the drawer content and the route host.
 * Both receive the same nav controller, scopes, pending-session holder and snackbar host.
 * Read-only State parameters are cast to MutableState before they are handed on.
 */
package app.navigation

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.agent.status.SessionClient
import app.chat.SessionViewModel
import app.schedule.ScheduleViewModel
import app.settings3.ProviderAuthViewModel
import app.settings3.ProviderAuthViewModel2
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The shell around the routes: the navigation drawer ([ScreenContentLambda]) over the route host
 * ([VoiceSettingsScreen], which hosts the NavHost of [AppNavGraph]), with the snackbars on top.
 * The drawer can't be swiped open over a full-screen route. The states arrive as the shell
 * collected them; the route host takes each as the holder its routes read.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun MainScaffold(
    application: AndCodeApplication,
    settingsViewModel: ProviderAuthViewModel2,
    workspaceViewModel: WorkspaceViewModel,
    chatViewModel: SessionViewModel,
    isFullScreenRoute: Boolean,
    drawerState: DrawerState,
    snackbarHostState: SnackbarHostState,
    sessionItems: List<DrawerRecentSession>,
    drawerScope: CoroutineScope,
    navController: NavHostController,
    workspaceState: State<SessionClient?>,
    connectedWorkspaces: ArrayList<DrawerAgent>,
    attentionTracker: SessionAttentionTracker,
    scope: CoroutineScope,
    context: Context,
    drawerSelection: MutableState<Set<String>>,
    workspacesUiState: State<*>,
    chatState: State<*>,
    pendingSessionOpen: MutableState<Pair<String, String?>?>,
    startRoute: String,
    serverState: State<*>,
    runtimeState: State<*>,
    codexSignInState: State<*>,
    codexSignInViewModel: ProviderAuthViewModel,
    settingsState: State<*>,
    onboardingAction: () -> Any?,
    providerId: String?,
    modelId: String?,
    workspacesState: State<*>,
    streamState: State<*>,
    preferencesState: State<*>,
    serverRunning: State<*>,
    attachmentLauncher: ActivityResultLauncher<String>,
    voiceInputToggle: () -> Any?,
    keyboardController: SoftwareKeyboardController?,
    subagents: List<*>,
    activityState: State<*>,
    runtimeDirectory: File,
    notificationLauncher: ActivityResultLauncher<String>,
    onOpenAssistantSettings: () -> Unit,
    assistantRoleHeld: Boolean,
    audioPermissionLauncher: ActivityResultLauncher<String>,
    schedulesState: State<*>,
    scheduleRunsState: State<*>,
    scheduleViewModel: ScheduleViewModel,
    sessionsState: State<*>,
    documentTreeLauncher: ActivityResultLauncher<*>,
    versionName: String,
    sessionActionTarget: MutableState<*>,
    sessionActionRunning: MutableState<*>,
    browserState: MutableState<*>,
    linkPreviews: MutableState<*>,
    selectedUrlTarget: MutableState<*>,
    selectedSchedule: MutableState<*>,
    refreshCounter: MutableIntState,
    initialLoad: MutableState<*>,
    primaryDialogVisible: MutableState<*>,
    assistantPromptVisible: MutableState<*>,
    secondaryDialogVisible: MutableState<*>,
) {
    // Deleting or archiving a drawer session: confirmed through a snackbar, run on every runtime
    // (only the one holding the session succeeds), then the session lists are read again.
    val idLoader = remember(scope, application, snackbarHostState, context) {
        // The loader gets three functions: the snackbar confirmation, the runner and a refresh.
        // The runner reads the connection list at the moment it runs, fans the action out over it
        // and succeeds if any result is true; a failed Result counts as false, e.g. results
        // [failure, false, true] give true. The refresh ignores its arguments and reloads the
        // provider status. Keyed on scope, application, snackbar host and context, the loader
        // survives ordinary recomposition.
        IdLoader(
            scope,
            { action -> deleteConfirmCoroutine(action, snackbarHostState, context) },
            { action, id -> scope.fanOut(application.connections().connectionsFlow.value, action, id).any { it.getOrDefault(false) } },
            { _, _ -> application.providerStatusManager().refresh() },
        )
    }
    // Keyed remember keeps one lambda instance for as long as these four inputs stay the same, so
    // the routes get a stable callback.
    val onSessionSelected = remember(application, navController, workspaceState, pendingSessionOpen) {
        { sessionId: String -> openSession(application, navController, workspaceState, pendingSessionOpen, sessionId, null, null) }
    }
    // Built on every recomposition, not remembered. Casting a State to MutableState casts the
    // object and does not copy it, so it succeeds only when the caller passed MutableState
    // instances.
    val drawer = ScreenContentLambda(
        drawerState, sessionItems, drawerScope, chatViewModel, navController, workspaceState as MutableState<*>,
        application, connectedWorkspaces, idLoader, scope, context, drawerSelection, chatState as MutableState<*>,
        workspacesUiState as MutableState<*>, pendingSessionOpen, snackbarHostState,
    )
    // The route host receives the same holders plus the remembered onSessionSelected. Its
    // arguments are positional, so their order must match VoiceSettingsScreen's constructor
    // exactly, including the trailing 1.
    val routes = VoiceSettingsScreen(
        navController, startRoute, application, workspacesUiState as MutableState<*>, serverState as MutableState<*>,
        workspaceViewModel, runtimeState as MutableState<*>, codexSignInState as MutableState<*>, codexSignInViewModel,
        context, settingsState as MutableState<*>, settingsViewModel, chatState as MutableState<*>, onboardingAction,
        workspaceState as MutableState<*>, chatViewModel, providerId, modelId, workspacesState as MutableState<*>,
        streamState as MutableState<*>, preferencesState as MutableState<*>, serverRunning as MutableState<*>,
        onSessionSelected, attachmentLauncher, voiceInputToggle, keyboardController, drawerScope, drawerState, subagents,
        activityState as MutableState<*>, runtimeDirectory, scope, notificationLauncher, onOpenAssistantSettings,
        assistantRoleHeld, audioPermissionLauncher, schedulesState as MutableState<*>, scheduleRunsState as MutableState<*>,
        scheduleViewModel, sessionsState as MutableState<*>, documentTreeLauncher, versionName, pendingSessionOpen,
        sessionActionTarget, sessionActionRunning, browserState, linkPreviews, selectedUrlTarget, selectedSchedule,
        refreshCounter, initialLoad, primaryDialogVisible, assistantPromptVisible, secondaryDialogVisible, 1,
    )
    // Both objects are invoked as composable lambdas, so each must implement that function type.
    // With gestures off, the drawer opens only through code acting on drawerState.
    ModalNavigationDrawer(
        drawerContent = drawer as @Composable () -> Unit,
        drawerState = drawerState,
        gesturesEnabled = !isFullScreenRoute,
    ) {
        // Box draws its children in order, so the snackbar host, placed after the routes, sits
        // above them at the bottom center with 16 dp padding.
        Box {
            (routes as @Composable () -> Unit)()
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(16.dp))
        }
    }
}
