/*
 * Builds the root Compose screen: it collects the application's flows and several keyed view
 * models into State holders, derives session lists, link targets, the provider and model choice
 * and the drawer's agent list, starts the effects that keep them in step, and passes everything to
 * MainScaffold inside AppTheme. The MutableState holders created in AppScreen (pending session
 * open, browser state, selected URL target, voice job, dialog flags) are handed to effects,
 * launchers and the top-level helpers below, which read and write them. openSession records a
 * pending session and then navigates to "chat". toggleVoiceInput starts or cancels one listening
 * job kept in voiceJob. The dialog and row composables are small self-contained pieces of UI.
 */
@file:JvmName("AppScreenKt")

package app.navigation

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.activity.ActivityViewModel
import app.browser.BrowserClosed
import app.browser.BrowserLoading
import app.browser.BrowserReady
import app.browser.BrowserState
import app.browser.CancelButton
import app.browser.DismissUnlessBusy
import app.webview.UrlTarget
import app.browser.UrlTargetHandler
import app.chat.ChatUiState
import app.chat.SessionViewModel as ChatViewModel
import app.chat.ChatViewModelCreator
import app.chat.CopyReportButton
import app.chat.ReportText
import app.chat.SubagentInfo
import app.common.PreviewCache
import app.agent.status.ConnectionAuth as ConnectionStatus
import app.agent.status.Unavailable
import app.agent.status.SessionClient as Workspace
import app.core.AppViewModelCreator
import app.core.RepositoryRowContent
import app.core.SpeechRecognizerDisposer
import app.diagnostics.CrashReporter
import app.format.SessionTimeFormatter
import app.links.LinkPreview
import app.links.prioritizeLinks
import app.routes.fullScreenRoutes
import app.schedule.ScheduleViewModel
import app.settings3.ProviderAuthViewModel as CodexSignInViewModel
import app.settings3.GitHubRepo
import app.settings3.SettingsUiState
import app.settings.SettingsViewModel
import app.voice.SpeechRecognizerManager
import app.theme.AppTheme
import app.theme.ThemeMode
import app.viewmodels.ContextViewModelCreator
import app.workspaces.AttachmentResultHandler
import app.workspaces.ClearStateAction
import app.workspaces.DismissTextButton
import app.ui.WorkspaceUiState
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.io.File

/** Saver for the drawer selection state kept across configuration changes. */
val SavedStateSaver = Saver<MutableState<Set<String>>, ArrayList<String>>(save = { ArrayList(it.value) }, restore = { mutableStateOf(it.toSet()) })

/**
 * Each remember below that lists keys rebuilds its value only when one of those keys changes, and
 * each LaunchedEffect restarts its block only when one of its keys changes. Effect blocks are
 * remembered objects, so recomposition alone does not create new ones.
 */
@Composable
fun AppScreen(
    onOpenAssistantSettings: () -> Unit,
    darkTheme: Boolean,
    themeMode: ThemeMode = ThemeMode.DARK,
    onBack: ChatDeepLink?,
    onRun: () -> Unit,
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // The cast needs the application context to be the app's own Application subclass; any other
    // type throws ClassCastException here.
    val application = context.applicationContext as AndCodeApplication
    val navController = rememberNavController()
    val currentBackStackEntry = navController.currentBackStackEntryAsState()
    // Holds the session id and an optional message id set by openSession before it navigates to
    // "chat".
    val pendingSessionOpen = remember { mutableStateOf<Pair<String, String?>?>(null) }
    val sessionActionTarget = remember { mutableStateOf<String?>(null) }
    val sessionActionRunning = remember { mutableStateOf(false) }
    val selectedSchedule = remember { mutableStateOf<String?>(null) }
    val initialLoad = remember { mutableStateOf(true) }
    val secondaryDialogVisible = remember { mutableStateOf(false) }
    val primaryDialogVisible = remember { mutableStateOf(false) }
    // Starts closed; markBrowserReady moves it from loading to ready and keeps the URL.
    val browserState = remember { mutableStateOf<BrowserState>(BrowserClosed) }
    val selectedUrlTarget = remember { mutableStateOf<UrlTarget?>(null) }

    // collectAsState reads the flow's current value first, and each later emission recomposes the
    // readers.
    val workspaceState = application.connections().selectedFlow.collectAsState()
    val workspacesState = application.connections().connectionsFlow.collectAsState()
    val preferencesState = application.preferencesRepository.settingsState.collectAsState()
    val serverState = application.antigravity().state.collectAsState()
    val runtimeState = application.agentAccountManager.state.collectAsState()

    // The explicit key ties the view model to this key in the current owner, so recomposition
    // returns the same instance, and the factory's creator is built only once per application.
    val codexSignInViewModel: CodexSignInViewModel = viewModel(
        key = "setup-codex-sign-in",
        factory = CreatorViewModelFactory(remember(application) { AppViewModelCreator(application, 14) }),
    )
    val codexSignInState = codexSignInViewModel.uiState.collectAsState()
    // The selection survives configuration changes: SavedStateSaver writes the set as an ArrayList
    // and rebuilds a set from it on restore.
    val drawerSelection = rememberSaveable(saver = SavedStateSaver) { mutableStateOf(emptySet<String>()) }

    val workspaceViewModel: WorkspaceViewModel = viewModel(
        key = "workspaces",
        factory = CreatorViewModelFactory(remember(application, context) { ContextViewModelCreator(application, context, 1) }),
    )
    val workspacesUiState = workspaceViewModel.uiState.collectAsState()

    val activityViewModel: ActivityViewModel = viewModel(
        key = "activity",
        factory = CreatorViewModelFactory(remember(application) { AppViewModelCreator(application, 15) }),
    )
    val activityState = activityViewModel.state().collectAsState()

    val settingsViewModel: SettingsViewModel = viewModel(
        key = "settings",
        factory = CreatorViewModelFactory(remember(application, context) { ContextViewModelCreator(application, context, 2) }),
    )
    val settingsState = settingsViewModel.state.collectAsState()

    val scheduleViewModel: ScheduleViewModel = viewModel(
        key = "schedules",
        factory = CreatorViewModelFactory(remember(application) { AppViewModelCreator(application, 16) }),
    )
    val schedulesState = scheduleViewModel.schedules().collectAsState()
    val scheduleRunsState = scheduleViewModel.runs().collectAsState()

    // The pending report is read once, on first composition; the dialog is composed only while
    // crashReport is non-null, so it vanishes once that state is set to null.
    val crashReport = remember { mutableStateOf(CrashReporter.readPendingReport(context)) }
    val report = crashReport.value
    if (report != null) {
        CrashReportDialog(
            report,
            remember(context) { { DeferredAction(context, 1, crashReport)(); Unit } },
            remember { ClearStateAction(crashReport, 25) },
        )
    }
    val pendingPrompt = remember { mutableStateOf<String?>(null) }

    // The view model key depends on the selected workspace, so switching workspace gives a
    // separate chat view model; for example workspace id "w1" yields "chat-w1", and no selection
    // yields "chat-none".
    val chatKey = "chat-" + (workspaceState.value?.id ?: "none")
    val chatViewModel: ChatViewModel = viewModel(
        key = chatKey,
        factory = CreatorViewModelFactory(
            remember(workspaceState, application, preferencesState, context) {
                ChatViewModelCreator(application, context, workspaceState, preferencesState, pendingPrompt)
            }
        ),
    )
    val chatState = chatViewModel.uiState.collectAsState()
    // The mapped flow is remembered per view model so a new flow is not built on each
    // recomposition; the empty string shows until it first emits.
    val streamState = remember(chatViewModel) { chatViewModel.ui.map { it.statusText } }.collectAsState("")


    // True only while the server manager's state is Ready; false before the first emission.
    val serverRunning = remember { application.serverManager.state.map { it is app.agent.status.Ready } }.collectAsState(false)

    // The runtime directory follows the worktree when one is set, otherwise the chat directory.
    val runtimeDirectory = remember(
        chatState.value.sessionDirectory,
        chatState.value.session?.directory,
        workspaceState.value?.id,
    ) {
        // The session's own sessionDirectory wins over session?.directory; the runtime folder
        // under filesDir is passed as the last argument.
        resolveRuntimeDirectory(
            chatState.value.sessionDirectory ?: chatState.value.session?.directory,
            workspaceState.value,
            File(context.filesDir, "runtime"),
        )
    }

    // The selected target goes in first and distinctBy keeps the first item per URL, so when the
    // chat links hold the same URL the selected target is kept; for example a selected a with
    // links [a, b] gives [selected a, b].
    val urlTargets = remember(chatState.value.sessionId, chatState.value.links, selectedUrlTarget.value) {
        buildList {
            selectedUrlTarget.value?.let { add(it) }
            addAll(prioritizeLinks(chatState.value.links))
        }.distinctBy { "url:" + it.url }
    }
    val previewCache = remember { PreviewCache() }
    val linkPreviews = remember { mutableStateOf(emptyList<LinkPreview>()) }
    val refreshCounter = remember { mutableIntStateOf(0) }

    // Incrementing refreshCounter restarts the preview effect even when the targets, workspace and
    // server state are unchanged.
    LaunchedEffect(
        urlTargets,
        workspaceState.value?.id,
        serverRunning.value,
        refreshCounter.intValue,
        block = remember(workspaceState, urlTargets, serverRunning) {
            LinkPreviewEffect(urlTargets, previewCache, workspaceState, linkPreviews, serverRunning, null)
        },
    )
    LaunchedEffect(runtimeDirectory, block = remember(runtimeDirectory) { RuntimeDirectoryEffect(runtimeDirectory, null) })

    // sessionChanged is shared with the effect below, which restarts on every session id change,
    // including the first composition.
    val sessionChanged = remember { mutableStateOf(false) }
    LaunchedEffect(
        chatState.value.sessionId,
        block = remember { SessionChangeEffect(sessionChanged, browserState, selectedUrlTarget, linkPreviews, null) },
    )

    // The recognizer gets the application context, not the activity context; it is remembered
    // without keys, so it lives as long as this composition.
    val speechRecognizer = remember { SpeechRecognizerManager(context.applicationContext) }
    val scope = rememberCoroutineScope()

    // These setters run on each recomposition, but the remembered callbacks stay the same objects
    // unless navController or workspaceViewModel changes.
    settingsViewModel.setOnNavigateBack(remember(navController) { NavControllerCallback(navController, 0) })
    settingsViewModel.setOnWorkspacesChanged(remember(workspaceViewModel) { WorkspaceRefreshCallback(workspaceViewModel, 0) })

    val voiceJob = remember { mutableStateOf<Job?>(null) }
    val voicePermissionPending = remember { mutableStateOf(false) }
    val assistantPromptVisible = remember { mutableStateOf(false) }

    // The result handler is rebuilt when any of its keyed inputs change, so a permission result is
    // handled with the latest view model, scope and settings.
    val audioPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        remember(
            chatViewModel, scope, speechRecognizer, context, darkTheme,
            settingsViewModel, settingsState, onOpenAssistantSettings,
        ) {
            AudioPermissionResultHandler(
                darkTheme, settingsViewModel, context, onOpenAssistantSettings, chatViewModel,
                voicePermissionPending, scope, voiceJob, speechRecognizer, assistantPromptVisible, settingsState,
            )
        },
    )
    // The notification permission result is ignored.
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        remember { { _: Boolean -> } },
    )
    val documentTreeLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree(),
        remember(scope, context, application, settingsViewModel, workspaceViewModel, chatViewModel) {
            DocumentTreeHandler(scope, context, application, settingsViewModel, workspaceViewModel, chatViewModel, 1)
        },
    )
    val attachmentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents(),
        remember(scope, context, workspaceState, chatState, chatViewModel) {
            AttachmentResultHandler(scope, context, workspaceState, chatState, chatViewModel, 1)
        },
    )

    // The Unit key makes this run once each time AppScreen enters composition.
    LaunchedEffect(
        Unit,
        block = remember(context, notificationLauncher) { NotificationPermissionEffect(context, notificationLauncher, null) as suspend CoroutineScope.() -> Unit },
    )
    // Restarts when wake-word use, its model language or the theme changes.
    LaunchedEffect(
        preferencesState.value.wakeWordEnabled,
        settingsState.value.wakeWordModelLanguage,
        darkTheme,
        block = remember(preferencesState, context, darkTheme, settingsState, settingsViewModel) {
            WakeWordServiceEffect(darkTheme, context, settingsViewModel, preferencesState as MutableState<*>, settingsState as MutableState<*>, null) as suspend CoroutineScope.() -> Unit
        },
    )
    // speechRecognizer never changes, so the disposer's cleanup runs only when AppScreen leaves
    // composition; it also receives voiceJob.
    DisposableEffect(
        speechRecognizer,
        effect = remember(speechRecognizer) { SpeechRecognizerDisposer(speechRecognizer, 14, voiceJob) },
    )
    // The toggle is given the audio permission launcher together with the voice state, so it can
    // ask for the permission first.
    val voiceInputToggle = remember(context, chatViewModel, scope, speechRecognizer, audioPermissionLauncher) {
        RecordAudioPermissionAction(
            audioPermissionLauncher, context, chatViewModel, scope, voiceJob, speechRecognizer, voicePermissionPending,
        )
    }

    // Restarts when the saved provider, model or agent changes, or when the connected provider
    // list changes.
    LaunchedEffect(
        preferencesState.value.selectedProviderId,
        preferencesState.value.selectedModelId,
        preferencesState.value.selectedAgentId,
        settingsState.value.connectedProviders,
        block = remember(settingsState, preferencesState, chatViewModel) {
            ModelSelectionUpdater(chatViewModel, settingsState, preferencesState, null)
        },
    )

    // Fall back to the first provider and its first model when the saved choice is no longer offered.
    val selectedProvider: OpenCodeProvider? =
        settingsState.value.providers.firstOrNull { it.id == preferencesState.value.selectedProviderId }
    // The saved provider id is kept only if it names an offered provider; otherwise the first
    // provider's id is used, and the result is null when none are offered. For example, saved "x"
    // with providers [a, b] gives "a".
    val providerId = preferencesState.value.selectedProviderId?.takeIf { selectedProvider != null }
        ?: settingsState.value.providers.firstOrNull()?.id
    // The saved model is kept only if the saved provider offers it; otherwise the first model key
    // of providerId's provider is used. For example, saved provider "x" is missing and provider a
    // has models {m1, m2}, so the result is a with m1.
    val modelId = preferencesState.value.selectedModelId?.takeIf { selectedProvider?.models?.containsKey(it) == true }
        ?: settingsState.value.providers.firstOrNull { it.id == providerId }?.models?.keys?.firstOrNull()

    LaunchedEffect(
        preferencesState.value.autoAcceptPermissionsEnabled,
        block = remember(chatViewModel, preferencesState) { BehaviorUpdater(chatViewModel, preferencesState, null) },
    )
    // Restarts when the workspace, the workspace folders or the chat session changes.
    LaunchedEffect(
        workspaceState.value?.id,
        workspacesUiState.value.folders,
        chatState.value.sessionId,
        block = remember(chatState, workspacesUiState, chatViewModel) {
            WorkspaceSessionSync(chatViewModel, chatState, workspacesUiState, null)
        },
    )
    // Keyed on onBack, so each new deep link value restarts the effect, which gets navController
    // and pendingSessionOpen.
    LaunchedEffect(
        onBack,
        block = remember(onRun, onBack, application, workspaceState, navController) {
            PendingActionEffect(onBack, onRun, application, navController, workspaceState, pendingSessionOpen, null)
        },
    )

    // Read only once; a missing "onboarding_completed" flag counts as false, so the start route is
    // "onboarding".
    val startRoute = remember {
        if (application.appPreferences.prefs.getBoolean("onboarding_completed", false)) "chat" else "onboarding"
    }
    val onboardingAction = remember(application, navController) { DeferredAction(application, 0, navController) }
    // Falls back to an empty string when the package lookup throws or versionName is null.
    val versionName = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
    }
    val snackbarHostState = remember { SnackbarHostState() }
    // The tracker is built once with this composition's coroutine scope.
    val attentionTracker = remember {
        SessionAttentionTracker(scope, application)
    }
    val attentionState = attentionTracker.state().collectAsState()
    val sessionsState = application.sessionRepository.runtimeSessions.collectAsState()
    val pullRequestStatuses = application.pullRequestStatusRepository.statuses().collectAsState()

    val sessionItems = remember(
        sessionsState.value,
        activityState.value.runningSessionIds,
        activityState.value.unreadSessionIds,
        preferencesState.value.pinnedSessions,
        attentionState.value,
        pullRequestStatuses.value,
    ) {
        // The item list is rebuilt when sessions, running or unread ids, pins, attention state or
        // pull request statuses change.
        buildSessionItems(
            sessionsState.value,
            activityState.value.runningSessionIds,
            activityState.value.unreadSessionIds,
            preferencesState.value.pinnedSessions,
            attentionState.value,
            pullRequestStatuses.value,
            SessionTimeFormatter(context, 2),
        )
    }
    // Keeps only the runtime sessions that have an item, in the order of sessionsState; the
    // HashSet makes each lookup constant time.
    val visibleSessions = remember(sessionsState.value, sessionItems) {
        val visibleIds = HashSet<String>()
        for (entry in sessionItems) {
            visibleIds.add(entry.id)
        }
        sessionsState.value.filter { visibleIds.contains(it.session.id) }
    }
    // Each key is runtimeId:sessionId:time, using the updated time or else the created time, so a
    // session update changes the list and restarts the drawer effect below.
    val sessionKeys = remember(visibleSessions) {
        visibleSessions.map { item ->
            val updated = item.session.time.updated
            item.runtimeId + ":" + item.session.id + ":" + (updated ?: item.session.time.created)
        }
    }

    // The combined flow is rebuilt only when the workspace list changes; it tags each status with
    // its workspace id and emits a map keyed by id.
    val workspaceStatusFlow = remember(workspacesState.value) {
        combine(workspacesState.value.map { workspace -> workspace.statusFlow.map { workspace.id to it } }) { it.toMap() }
    }
    val workspaceStatuses = workspaceStatusFlow.collectAsState(initial = emptyMap<String, ConnectionStatus>())
    // Rebuilt on every composition. A connection without an agent runtime counts as OpenCode. Before the
    // combined flow emits, each workspace's own current status is used, so a fresh list is not
    // treated as all-unknown.
    val connectedWorkspaces = ArrayList<DrawerAgent>()
    for (workspace in workspacesState.value) {
        val endpoint = workspace.agent ?: app.agent.status.AgentId.OPEN_CODE
        val status = workspaceStatuses.value[workspace.id] ?: workspace.statusFlow.value
        if (status !is Unavailable) {
            connectedWorkspaces.add(DrawerAgent(workspace.id, endpoint))
        }
    }

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    // The route is null until the back stack has an entry.
    val route = currentBackStackEntry.value?.destination?.route

    // Restarts on route or session changes; it works on pendingPrompt, the holder also passed to
    // the chat view model's creator.
    LaunchedEffect(
        route,
        chatState.value.sessionId,
        block = remember(chatState, route) { PendingPromptEffect(pendingPrompt, chatState, route, null) },
    )
    // Restarts when the route, session, running flag or unread ids change.
    LaunchedEffect(
        route,
        chatState.value.sessionId,
        chatState.value.isRunning,
        activityState.value.unreadSessionIds,
        block = remember(chatState, route, application) { RouteSessionEffect(route, application, chatState, null) },
    )

    val subagents = remember(
        activityState.value.sessions,
        chatState.value.sessionId,
        activityState.value.runningSessionIds,
    ) {
        // Without a current session there are no subagents.
        val sessionId = chatState.value.sessionId
        if (sessionId == null) {
            emptyList()
        } else {
            // A subagent is a session whose parent is the current session and whose id is in the
            // running set.
            activityState.value.sessions
                .filter { it.parentId == sessionId && activityState.value.runningSessionIds.contains(it.id) }
                .map { session ->
                    var title = session.title
                    if (title.isBlank()) {
                        // A blank title falls back to the slug, or else to the first 8 characters
                        // of the id; for example id "abcdef123456" with no slug gives "abcdef12".
                        title = session.slug ?: session.id.take(8)
                    }
                    SubagentInfo(session.id, title)
                }
        }
    }

    // Restarts when the drawer opens or closes, when the visible session keys change, or when the
    // current session changes.
    LaunchedEffect(
        drawerState.isOpen,
        sessionKeys,
        chatState.value.sessionId,
        block = remember(drawerState, keyboardController, application, visibleSessions, chatState) {
            DrawerSessionEffect(drawerState, keyboardController, application, visibleSessions, chatState, null)
        },
    )

    // Decided on each recomposition from the current route.
    val isFullScreenRoute = fullScreenRoutes().contains(route)
    AppTheme(themeMode, preferencesState.value.uiFontSize) {
        MainScaffold(
            application, settingsViewModel, workspaceViewModel, chatViewModel, isFullScreenRoute, drawerState,
            snackbarHostState, sessionItems, drawerScope, navController, workspaceState, connectedWorkspaces,
            attentionTracker, scope, context, drawerSelection, workspacesUiState, chatState, pendingSessionOpen,
            startRoute, serverState, runtimeState, codexSignInState, codexSignInViewModel, settingsState,
            onboardingAction, providerId, modelId, workspacesState, streamState, preferencesState, serverRunning,
            attachmentLauncher, voiceInputToggle, keyboardController, subagents, activityState,
            runtimeDirectory, notificationLauncher, onOpenAssistantSettings, darkTheme, audioPermissionLauncher,
            schedulesState, scheduleRunsState, scheduleViewModel, sessionsState, documentTreeLauncher, versionName,
            sessionActionTarget, sessionActionRunning, browserState, linkPreviews, selectedUrlTarget,
            selectedSchedule, refreshCounter, initialLoad, primaryDialogVisible, assistantPromptVisible,
            secondaryDialogVisible,
        )
    }
}

/**
 * Only a loading browser is changed, to a ready one with the same URL; closed or ready states are
 * left as they are.
 */
fun markBrowserReady(state: MutableState<BrowserState>) {
    val loading = state.value as? BrowserLoading
    if (loading != null) {
        state.value = BrowserReady(loading.url)
    }
}

/**
 * A job that has finished counts as idle, so the next call starts listening again.
 */
fun toggleVoiceInput(
    chatViewModel: ChatViewModel,
    scope: CoroutineScope,
    voiceJob: MutableState<Job?>,
    speechRecognizer: SpeechRecognizerManager,
    context: Context,
) {
    val job = voiceJob.value
    if (job != null && job.isActive) {
        // Cancelling the job alone does not reset the view model, so stopListening is called as
        // well.
        voiceJob.value?.cancel()
        chatViewModel.stopListening()
        return
    }
    // The view model is put into listening before the coroutine starts, and the new job is stored
    // so the next call can cancel it.
    chatViewModel.startListening()
    voiceJob.value = scope.launch(block = VoiceInputCoroutine(speechRecognizer, context, chatViewModel, null))
}

@Composable
fun CrashReportDialog(report: String, onCopy: () -> Unit, onDismiss: () -> Unit) {
    val clipboardManager = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { CopyReportButton(clipboardManager, report, onCopy) },
        dismissButton = { DismissTextButton(onDismiss) },
        title = { CrashReportTitle() },
        text = { ReportText(report) },
    )
}

@Composable
fun RepositoryPickerDialog(
    enabled: Boolean,
    onCreate: suspend (String) -> app.runtime.GitCloneResult,
    loadRepositories: suspend () -> List<GitHubRepo>,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial value of the saveable mode state comes from a provider remembered per enabled
    // value.
    val modeState = rememberSaveable(init = remember(enabled) { RepoUrlProvider(0, enabled) } as () -> MutableState<SectionText>)
    val nameState = rememberSaveable { mutableStateOf("") }
    val repositories = remember { mutableStateOf(emptyList<GitHubRepo>()) }
    val loading = remember { mutableStateOf(false) }
    val query = rememberSaveable { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The default repository name comes from a string resource and is passed to the confirm button
    // and the content.
    val defaultName = stringResource(2131756420)

    // Loading restarts whenever enabled changes and fills loading and repositories.
    LaunchedEffect(
        enabled,
        block = remember(enabled, loadRepositories) {
            RepositoryLoadEffect(enabled, loadRepositories, loading, repositories, null)
        },
    )

    // A blank query shows every repository; otherwise names are matched case-insensitively by
    // substring, so "And" matches "android-app".
    val filtered = remember(repositories.value, query.value) {
        if (query.value.isBlank()) {
            repositories.value
        } else {
            repositories.value.filter { it.name.contains(query.value, ignoreCase = true) }
        }
    }

    // Outside taps and back presses go through DismissUnlessBusy, which is given the submitting
    // state together with onDismiss.
    AlertDialog(
        onDismissRequest = remember(onDismiss) { DismissUnlessBusy(onDismiss, submitting, 14) },
        confirmButton = {
            RepositoryPickerConfirmButton(
                enabled, scope, onCreate, onSelect, onDismiss, defaultName, nameState, modeState, submitting, error,
            )
        },
        dismissButton = { CancelButton(onDismiss, 15, submitting) },
        title = { RepositoryPickerTitle() },
        text = {
            RepositoryPickerContent(
                enabled, query, filtered, scope, onCreate, onSelect, onDismiss, defaultName, nameState, modeState,
                loading, submitting, error,
            )
        },
    )
}

@Composable
fun RepositoryRow(repository: GitHubRepo, enabled: Boolean, onClick: () -> Unit) {
    // The row ignores clicks when enabled is false and draws on surfaceVariant at 40 percent alpha
    // with corners rounded by 10 percent.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(10),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    ) {
        RepositoryRowContent(repository)
    }
}

fun openDrawer(scope: CoroutineScope, drawerState: DrawerState) {
    // Opening the drawer is a suspend call, so it runs in a launched coroutine.
    scope.launch { openDrawerCoroutine(drawerState) }
}

fun hideKeyboardAndUpdateDrawer(
    keyboardController: SoftwareKeyboardController?,
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    // The keyboard is hidden before the drawer moves, and the drawer is closed if open and opened
    // otherwise.
    keyboardController?.hide()
    scope.launch { if (drawerState.isOpen) drawerState.close() else drawerState.open() }
}

fun openSession(
    application: AndCodeApplication,
    navController: NavHostController,
    workspaceState: State<Workspace?>,
    pendingSessionOpen: MutableState<Pair<String, String?>?>,
    sessionId: String,
    messageId: String?,
    workspaceId: String?,
) {
    // Blank session ids do nothing.
    if (!sessionId.isBlank()) {
        // Only a workspace id that differs from the current selection switches the connection.
        if (workspaceId != null && workspaceId != workspaceState.value?.id) {
            application.connections().selectConnection(workspaceId)
        }
        application.recentSessions.markUnread(sessionId)
        // The pending pair is set before navigation so the chat destination can find it, and
        // launchSingleTop reuses a chat entry already on top instead of adding another.
        pendingSessionOpen.value = Pair(sessionId, messageId)
        navController.navigate("chat") { launchSingleTop = true }
    }
}
