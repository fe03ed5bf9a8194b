package app.chat

import com.dalvaro.andcode.core.api.ConnectionQuality
import com.dalvaro.andcode.core.api.RunRetry
import app.diagnostics.StallDiagnosis
import app.runtime.StagedSystemPrompt

/**
 * Immutable snapshot of the chat screen; change it with copy. No field has a default, so every
 * construction names each one, and a new field must be added at every call site. Equality is
 * structural, lists included, so two states with equal contents compare equal. The List<Any>
 * fields give the compiler no element type to check.
 */
data class ChatUiState(
    val backendName: String,
    val sessionId: String?,
    val generation: Long,
    val draftSystemPrompt: StagedSystemPrompt?,
    val sessionTitle: String,
    val parentSession: SessionHandoffState?,
    val messages: List<ChatMessage>,
    val permissions: List<com.dalvaro.andcode.core.api.PermissionRequest>,
    val pendingQuestions: List<PendingQuestionUi>,
    val isConnected: Boolean,
    val isRunning: Boolean,
    val isLoadingHistory: Boolean,
    val isListening: Boolean,
    val isSpeechProcessing: Boolean,
    val isThinking: Boolean,
    val isSpeaking: Boolean,
    val partialText: String,
    val autoAcceptPermissions: Boolean,
    val contextTokensUsed: Long,
    val selectedVariant: String?,
    val fastModeAvailable: Boolean,
    val fastModeEnabled: Boolean,
    val fastModeDescription: String?,
    val attachments: List<com.dalvaro.andcode.core.api.PromptAttachment>,
    val imagePreviews: List<android.graphics.Bitmap>,
    val selectedProviderId: String?,
    val selectedModelId: String?,
    val selectedAgentId: String?,
    val selectedWorkspacePath: String?,
    val sessionDirectory: String?,
    val slashCommands: List<com.dalvaro.andcode.core.api.OpenCodeCommand>,
    val slashSkills: List<com.dalvaro.andcode.core.api.OpenCodeSkill>,
    /** Prompts queued while offline. */
    val offlineQueue: List<Any>,
    /** True while a user prompt is sitting in the offline queue. */
    val isOfflineQueued: Boolean,
    val connectionQuality: ConnectionQuality?,
    val pullRequests: List<ChatPullRequest>,
    /**
     * Id of the Todos card the user dismissed.
     * `null` when nothing was dismissed.
     */
    val dismissedTodoBarId: String?,
    val runDiagnosis: StallDiagnosis?,
    val retry: RunRetry?,
    val errorMessage: String?,
    val editDraft: String?,
    val patchDiff: PatchDiff?,
    // Set by the session view model while a turn runs: busy/loading flags, the status line, the
    // prompts held until history loads, and the session's details.
    val isBusy: Boolean = false,
    val isLoading: Boolean = false,
    val awaitingResponse: Boolean = false,
    val statusText: String = "",
    val pendingPromptTexts: List<String> = emptyList(),
    val hasPendingPrompts: Boolean = false,
    val historyLoaded: Boolean = false,
    val isLoadingSession: Boolean = false,
    val session: SessionInfo? = null,
    /** The last permission or question reply that failed, shown until the next one. */
    val actionError: String? = null,
)
