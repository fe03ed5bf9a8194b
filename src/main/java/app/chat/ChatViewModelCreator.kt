package app.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import app.session4.SessionSender
import app.settings2.DraftStore
import com.dalvaro.andcode.AndCodeApplication
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Creates the chat's view model for the selected connection: it follows that connection's events
 * through a [SessionSender], keeps drafts in the [DraftStore], measures the connection quality, follows the transcript's pull requests and the auto-accept setting,
 * takes down the notification of a question answered or turned down here, takes the running flag of a session from the session monitor,
 * and keeps the chat's fast-mode choice in the Codex fast-mode setting; fast mode is offered for a chosen model with a fast
 * service tier (a Codex model's), which the chat's prompts then ask for.
 */
class ChatViewModelCreator(
    private val application: AndCodeApplication,
    private val context: Context,
    private val workspaceState: State<*>,
    private val preferencesState: State<*>,
    private val pendingPrompt: MutableState<String?>,
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val connections = application.connections()
        val tracker = application.sessionTracker()
        lateinit var chat: SessionViewModel
        val fastTier = MutableStateFlow<String?>(null)
        return SessionViewModel(
            connection = connections.selectedFlow.value,
            onPermissionResolved = tracker::resolvePermission,
            // The chat shows the questions of its own session only; the monitor's notification of them is the session's.
            onQuestionResolved = { chat.ui.value.sessionId?.let(application.notificationCanceller()::cancelQuestion) },
            onSessionCreated = application.providerStatusManager()::refreshSessionsOnly,
            // A Claude Code session takes the system prompt the chat picked for it (other sessions are not Claude's records).
            onApplySystemPrompt = { sessionId, promptId -> application.claudeCodeManager.setItemStatus(promptId, sessionId) },
            attachmentStore = DraftStore(context),
            qualityMonitoring = true,
            eventStream = SessionSender(connections),
            isSessionRunning = { sessionId -> sessionId in tracker.uiState.value.activeSessionIds },
            initialSendBehavior = application.settingsStore().settingsFlow.value.sendBehavior,
            // The chat's fast-mode choice is the Codex fast-mode setting, read once here.
            onCodexFastModeChanged = application.settingsStore()::setCodexFastMode,
            autoStartOverride = application.preferences().codexFastMode(),
            fastTierFlow = fastTier,
        ).also {
            chat = it
            it.connect()
            it.followPullRequests(application.pullRequestStatusRepository)
            it.followAutoAccept(application.settingsStore().settingsFlow.map { settings -> settings.autoAcceptPermissions })
            it.viewModelScope.launch {
                combine(it.ui, application.providerStatusManager().state) { state, catalog ->
                    catalog.providers.all.firstOrNull { provider -> provider.id == state.selectedProviderId }?.models?.get(state.selectedModelId)?.speedMode
                }.collect { tier -> fastTier.value = tier }
            }
        }
    }
}
