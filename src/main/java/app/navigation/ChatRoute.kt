/*
 * Builds the chat destination's content from the shell's state holders each time the route
 * composes. [invoke] reads the untyped holders, casting each to its concrete type, and collects
 * the provider catalog, workspace state and system prompt list, so a change to any of them
 * recomposes the screen. A queued session request is consumed once by a LaunchedEffect that
 * selects it and then clears the holder. Everything then flows into one ChatScreen call, whose
 * callbacks update the chat view model, persist preferences or navigate through [navController].
 * The private helpers read [uiState] when they are called, so the tool actions see the current
 * session folder.
 */
package app.navigation

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.agent.status.AgentId
import app.agent.status.ProviderLocation
import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import app.assistant.actions.RouteUrlCodec
import app.browser.BrowserState
import app.browser.UrlTargetHandler
import app.chat.ChatUiState
import app.chat.SessionToolsActions
import app.chat.SessionToolsUiState
import app.chat.SessionViewModel
import app.chat.abort
import app.chat.consumeEditDraft
import app.chat.deleteMessage
import app.chat.dismissPatchDiff
import app.chat.editLastUserMessage
import app.chat.recheckStall
import app.chat.respondPermission
import app.chat.screen.ChatScreen
import app.chat.selectAgent
import app.chat.selectAnswer
import app.chat.selectModel
import app.links.LinkPreview
import app.runtime.AntigravityControllerState
import app.settings2.AgentSettings
import app.settings3.ProviderAuthViewModel2
import app.settings3.SettingsUiState
import app.ui.WorkspaceUiState
import app.ui.WorkspaceViewModel
import app.webview.UrlTarget
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.selectablePrimaryAgents
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Content of route "chat": the chat of the selected connection's session ([ChatScreen]). A
 * session handed over in [pendingRequest] (a deep link, the drawer) is opened here. The holders
 * are the shell's (see MainScaffold); the callbacks go to the chat's view model through
 * [ChatActionDispatcher] and the chat's actions.
 */
@Suppress("UNCHECKED_CAST")
class ChatRoute(
    private val sessionState: MutableState<*>,
    private val chatViewModel: SessionViewModel,
    private val fallbackTitle: String?,
    private val fallbackSubtitle: String?,
    private val settingsViewModel: ProviderAuthViewModel2,
    private val application: AndCodeApplication,
    private val uiState: MutableState<*>,
    private val workspaceState: MutableState<*>,
    private val navController: NavHostController,
    private val onSessionSelected: (String) -> Unit,
    private val attachmentLauncher: ActivityResultLauncher<*>,
    private val workspaceViewModel: WorkspaceViewModel,
    private val onToggleVoice: () -> Unit,
    private val keyboardController: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val subagents: List<*>,
    private val activityState: MutableState<*>,
    private val context: Context,
    private val workspaceDir: File,
    private val launchScope: CoroutineScope,
    private val pendingRequest: MutableState<*>,
    private val pendingLoad: MutableState<*>,
    private val loadFlag: MutableState<*>,
    private val settingsState: MutableState<*>,
    private val connections: MutableState<*>,
    private val antigravityState: MutableState<*>,
    private val statusText: MutableState<*>,
    private val preferencesState: MutableState<*>,
    private val browserState: MutableState<*>,
    private val linkPreviews: MutableState<*>,
    private val serverRunning: MutableState<*>,
    private val selectedUrlTarget: MutableState<*>,
    private val pendingWorkspace: MutableState<*>,
    private val refreshCounter: MutableIntState,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    // Runs on each recomposition of the destination; the holders are read through .value during
    // composition, so writing any of them recomposes this content.
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The holders are untyped, so each is cast as it is read; a holder with a value of another
        // type throws ClassCastException here. The client may be null, which disables input,
        // images and commands below.
        val client = sessionState.value as SessionClient?
        val state = uiState.value as ChatUiState
        val settings = settingsState.value as SettingsUiState
        val preferences = preferencesState.value as AgentSettings
        // collectAsState subscribes to each flow, so a new catalog, workspace state or prompt list
        // recomposes the screen.
        val catalog by application.providerStatusManager().state.collectAsState()
        val workspace by workspaceViewModel.uiState.collectAsState()
        val systemPrompts by application.claudeCodeController.settings.entries.collectAsState()
        val chat = chatViewModel
        // The unchecked cast types the request as a session id plus an optional second string.
        val pending = pendingRequest as MutableState<Pair<String, String?>?>

        // A session handed over by a deep link or the drawer opens once the chat is shown.
        LaunchedEffect(pending.value, chat) {
            // Only the session id is used; a null value, meaning nothing is pending or it was
            // already consumed, ends the effect at once.
            val (sessionId, _) = pending.value ?: return@LaunchedEffect
            chat.selectSession(sessionId, "", null)
            // Clearing the holder keeps the request from being applied again when the route
            // recomposes or is re-entered: the key becomes null and the restarted effect returns
            // early. A later request for the same session changes the key from null again, so it
            // still opens.
            pending.value = null
        }

        // Remembered per navController, so the browser and URL target holders captured on the
        // first composition are kept for as long as the controller stays the same.
        val onOpenUrl = remember(navController) {
            UrlTargetHandler(navController, browserState as MutableState<BrowserState>, selectedUrlTarget as MutableState<UrlTarget?>, 18, true)
        }
        // The tool callbacks call sessionFolder() when clicked instead of capturing a folder, so
        // they follow the current session without being rebuilt. Refresh increments the counter
        // the shell owns, and the browser opens the URL route with an empty address.
        val toolsActions = remember(navController, refreshCounter) {
            SessionToolsActions(
                onOpenPreview = onOpenUrl,
                onOpenFiles = { openFiles(sessionFolder()) },
                onOpenBrowser = { navController.navigate(RouteUrlCodec.urlRoute("")) },
                onOpenTerminal = { navController.navigate(terminalRoute(sessionFolder())) },
                onRefreshPreviewAvailability = { refreshCounter.intValue++ },
            )
        }
        // Only reachable previews are offered, as their URLs, to the tools panel below.
        val previews = (linkPreviews.value as List<LinkPreview>).filter { it.reachable }.map { it.url }
        // False when no client is connected, because null never equals LOCAL.
        val local = client?.location == ProviderLocation.LOCAL
        // A picked model or agent goes both to the chat and to settingsViewModel.preferences.
        // Capability flags are compared against false, so a null client or null capabilities count
        // as supported. The Claude Code values (rate limit, mode, system prompts) and the
        // Antigravity permission mode are null or empty for other agents. draftText is remembered
        // per chat and session id, so it is read again only when one of these changes. A staged
        // draftSystemPrompt's id wins over the one the workspace resolves for the session.
        ChatScreen(
            state = state,
            agents = catalog.agents.selectablePrimaryAgents(),
            settings = settings,
            title = client?.displayName ?: fallbackTitle.orEmpty(),
            subtitle = sessionFolder()?.substringAfterLast('/') ?: fallbackSubtitle,
            modelLabel = state.selectedModelId,
            onOpenSession = onSessionSelected,
            onSelectModel = { providerId, modelId ->
                chat.selectModel(providerId, modelId)
                settingsViewModel.preferences.setSelectedModel(providerId, modelId)
            },
            onSelectAgent = { name ->
                chat.selectAgent(name)
                settingsViewModel.preferences.setSelectedAgent(name)
            },
            onRefreshModels = { application.providerStatusManager().refreshCatalog() },
            inputEnabled = client != null,
            draftText = remember(chat, state.sessionId) { state.sessionId?.let { app.chat.DraftAndPathLambda(chat, 1)(it) as String? } }, onDraftChanged = chat::saveDraft,
            onSelectVariant = remember(chat) { ChatActionDispatcher(5, chat) }.let { action -> { variant: String? -> action(variant); Unit } },
            onSetFastMode = remember(chat) { ChatActionDispatcher(6, chat) }.let { action -> { on: Boolean? -> action(on); Unit } },
            onAttach = { (attachmentLauncher as ActivityResultLauncher<String>).launch("*/*") },
            onRemoveAttachment = remember(chat) { ChatActionDispatcher(7, chat) }.let { action -> { index: Int -> action(index); Unit } },
            onToggleFavorite = settingsViewModel::toggleFavoriteModel,
            rateLimit = workspace.claude.rateLimit.takeIf { client?.agent == AgentId.CLAUDE_CODE },
            modelName = state.selectedModelId,
            onSelectAnswer = chat::selectAnswer,
            onSubmitAnswers = remember(chat) { ChatActionDispatcher(8, chat) }.let { action -> { id: String -> action(id); Unit } },
            onCancelQuestion = remember(chat) { ChatActionDispatcher(9, chat) }.let { action -> { id: String -> action(id); Unit } },
            onDismissQuestion = remember(chat) { ChatActionDispatcher(10, chat) }.let { action -> { id: String -> action(id); Unit } },
            onDismissTodos = remember(chat) { ChatActionDispatcher(11, chat) }.let { action -> { id: String -> action(id); Unit } },
            showDetails = preferences.toolCallDetailLevel == "detailed",
            modelsSupported = client?.capabilities?.providerModelList != false,
            onSetAutoAccept = remember(settingsViewModel) { ChatActionDispatcher(13, settingsViewModel.preferences) }.let { action -> { on: Boolean -> action(on); Unit } },
            statusText = (statusText.value as String?)?.takeIf { it.isNotBlank() },
            imagesSupported = client != null,
            autoScroll = true,
            onSend = remember(chat) { ChatActionDispatcher(14, chat) }.let { action -> { text: String -> action(text); Unit } },
            commandsSupported = client != null,
            onEditLastMessage = chat::editLastUserMessage,
            onEditDraftConsumed = { chat.consumeEditDraft() },
            onRespondPermission = chat::respondPermission,
            onStop = chat::abort,
            onToggleVoice = onToggleVoice,
            onRecheckStall = chat::recheckStall,
            onOpenSettings = { navController.navigate("settings") },
            onOpenDrawer = { hideKeyboardAndUpdateDrawer(keyboardController, this.scope, drawerState) },
            onOpenUrl = onOpenUrl,
            toolsState = SessionToolsUiState(previews, sessionFolder()?.substringAfterLast('/'), local),
            toolsActions = toolsActions,
            onOpenPatch = remember(chat) { ChatActionDispatcher(15, chat) }.let { action -> { patch: app.chat.PatchPart -> action(patch); Unit } },
            onDismissPatch = { chat.dismissPatchDiff() },
            onDeleteMessage = chat::deleteMessage,
            subagents = subagents as List<app.chat.SubagentInfo>,
            messagesEditable = client?.capabilities?.editMessages != false,
            // The agent's permission mode, set for the chat's session too (ServiceModeHandler/ModeChangeHandler kind 2).
            permissionMode = (antigravityState.value as AntigravityControllerState).permissionMode.takeIf { client?.agent == AgentId.ANTIGRAVITY },
            onSetPermissionMode = remember(application) { ServiceModeHandler(application, uiState as State<ChatUiState>, 2) },
            claudeMode = workspace.claude.permissionMode.takeIf { client?.agent == AgentId.CLAUDE_CODE },
            onSetClaudeMode = remember(workspaceViewModel) { ModeChangeHandler(workspaceViewModel, uiState as State<ChatUiState>, 2) },
            // Claude Code's system prompt of the chat's session; one picked before the session exists is staged for it.
            systemPrompts = systemPrompts.takeIf { client?.agent == AgentId.CLAUDE_CODE }.orEmpty(),
            systemPromptId = state.draftSystemPrompt.let { staged -> if (staged != null) staged.promptId else workspace.claude.resolveSystemPromptId(state.sessionId) },
            onSelectSystemPrompt = remember(chat) { ChatActionDispatcher(16, chat) }.let { action -> { id: String? -> action(id); Unit } },
        )
    }

    /** The shown session's folder: the one it was created in here, or the opened session's own (read when asked, not when remembered). */
    private fun sessionFolder(): String? = (uiState.value as ChatUiState).let { it.sessionDirectory ?: it.session?.directory }

    /** The files of the chat's folder: the workspace route reads the folder from [pendingWorkspace]. */
    private fun openFiles(directory: String?) {
        // Without a folder nothing happens, so the files action does nothing until the chat has a
        // directory.
        val path = directory ?: return
        (pendingWorkspace as MutableState<Any?>).value = WorkspaceRef(path, path.substringAfterLast('/'), path)
        // The holder is set before navigating because the detail route reads it on arrival. The
        // path fills the ref's first and third fields and its last segment the second, e.g. app
        // for /workspace/app.
        navController.navigate("workspace-detail")
    }

    /** The terminal in [directory], or in the workspace root when the chat has none. */
    private fun terminalRoute(directory: String?): String =
        if (directory.isNullOrBlank()) "terminal" else "terminal?directory=" + RouteUrlCodec.encode(directory)
}
