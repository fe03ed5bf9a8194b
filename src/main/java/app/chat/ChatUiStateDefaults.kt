package app.chat

/** The state before any session is selected: nothing loaded, nothing running, nothing chosen. */
fun ChatUiState(backendName: String): ChatUiState = ChatUiState(
    backendName = backendName,
    sessionId = null,
    generation = 0L,
    draftSystemPrompt = null,
    sessionTitle = "",
    parentSession = null,
    messages = emptyList(),
    permissions = emptyList(),
    pendingQuestions = emptyList(),
    isConnected = false,
    isRunning = false,
    isLoadingHistory = false,
    isListening = false,
    isSpeechProcessing = false,
    isThinking = false,
    isSpeaking = false,
    partialText = "",
    autoAcceptPermissions = false,
    contextTokensUsed = 0L,
    selectedVariant = null,
    fastModeAvailable = false,
    fastModeEnabled = false,
    fastModeDescription = null,
    attachments = emptyList(),
    imagePreviews = emptyList(),
    selectedProviderId = null,
    selectedModelId = null,
    selectedAgentId = null,
    selectedWorkspacePath = null,
    sessionDirectory = null,
    slashCommands = emptyList(),
    slashSkills = emptyList(),
    offlineQueue = emptyList(),
    isOfflineQueued = false,
    connectionQuality = null,
    pullRequests = emptyList(),
    dismissedTodoBarId = null,
    runDiagnosis = null,
    retry = null,
    errorMessage = null,
    editDraft = null,
    patchDiff = null,
)

/** True while a turn runs or its first answer is still awaited. */
val ChatUiState.isWorking: Boolean get() = isRunning || awaitingResponse

/** The chosen model as the command endpoint takes it ("provider/model"), or null for the server's default. */
fun ChatUiState.selectedModel(): String? =
    if (selectedProviderId != null && selectedModelId != null) "$selectedProviderId/$selectedModelId" else null

/** The prompt for [text] and [attachments] with the model, agent and variant chosen in the chat, and its [serviceTier] (null: the model's own). */
fun ChatUiState.promptRequest(text: String, attachments: List<com.dalvaro.andcode.core.api.PromptAttachment>, serviceTier: String? = null) =
    com.dalvaro.andcode.core.api.PromptRequest(
        text = text,
        providerId = selectedProviderId,
        modelId = selectedModelId,
        agentId = selectedAgentId,
        variant = selectedVariant,
        serviceTier = serviceTier,
        attachments = attachments,
    )
