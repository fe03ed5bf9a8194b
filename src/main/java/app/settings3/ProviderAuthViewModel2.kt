/*
 * Keeps the state of the provider sign-in, custom provider, GitHub and voice settings screens and
 * turns user actions into updates of a few MutableStateFlows or into coroutines launched in
 * viewModelScope. The published state is built by combining session, settings, connection and
 * model-install flows with those local flows and passing them through
 * UiStateBuilder.buildProviderState. Provider auth work runs in authJob, custom provider fetches
 * and saves in pendingJob, and the GitHub device flow in backgroundJob. The methods that start
 * these jobs return early while the matching job is active. Many later members are one-line
 * aliases that forward to the core methods.
 */
package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.ConnectionManager
import app.agent.status.AgentId
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.install.Language
import app.install.VoskModelCatalog
import app.install.InstalledState
import app.install.InstallLanguages.languageFor
import java.util.Locale
import app.install.VoskModelStore
import serialization.connection.AgentConfig
import app.settings2.SettingsStore
import app.session4.ProviderStatusManager
import app.runtime.CustomProviderStore
import app.runtime.ProviderCredentials
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import app.runtime.CustomProviderDefinition
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The String parameters are ready-made message texts; the invalid-provider and needs-base-URL
 * messages are read here, and the public ones are exposed to code that receives this view model.
 */
class ProviderAuthViewModel2(
    val sessionStore: ProviderStatusManager,
    val preferences: SettingsStore,
    val providerRepository: ProviderCredentials,
    private val modelRepository: CustomProviderStore,
    private val preferenceStore: AgentConfig,
    val authManager: ConnectionManager,
    val languageRepository: VoskModelStore,
    val providerDisconnectRejectedMessage: String,
    val customProviderInvalidMessage: String,
    val modelFetcher: CustomProviderModels,
    private val customProviderFetchNeedsBaseUrlMessage: String,
    val customProviderFetchEmptyMessage: String,
    val customProviderFetchFailedMessage: String,
) : ViewModel() {
    val refreshCounter = MutableStateFlow(0)
    val uiState = MutableStateFlow(OAuthState())
    /**
     * Non-null while the custom provider dialog is open; it is also one of the refresh keys, so
     * every draft edit rebuilds state.
     */
    val pendingSession = MutableStateFlow<CustomProviderDialogState?>(null)
    /**
     * Cleared on every finished auth flow in onAuthFinished.
     */
    val pendingPrompt = MutableStateFlow<ProviderCatalog?>(null)
    /**
     * Set to polling when the device flow starts and reset to its default on GitHub sign-out.
     */
    val githubState = MutableStateFlow(GitHubState())
    val state: StateFlow<ProviderListState2>
    /**
     * Its config prefs hold the GitHub token, login, starred cache and star-check time that
     * clearGithubSession wipes.
     */
    val githubTokenStore = FileNodeMapper(preferenceStore)
    /**
     * Reset to null by setAuthError, onAuthFinished and cancelAuth, and by the disconnect job when
     * it ends normally.
     */
    internal var authJob: Job? = null
    var backgroundJob: Job? = null

    /**
     * Called after a CONNECTED finish only when the OpenCode connection is LOCAL, and after every
     * GitHub sign-out.
     */
    private var onConnected: (() -> Unit)? = null
    /**
     * Called after every CONNECTED finish; it can be replaced only through setOnLocalConnected.
     */
    var onLocalConnected: (() -> Unit)? = null
        private set

    init {
        // Runs for the life of viewModelScope, started once when the view model is built.
        viewModelScope.launch { observeProviderConnections(this@ProviderAuthViewModel2) }
        // MutableStateFlow drops equal values, so bumping refreshCounter is how callers force
        // buildProviderState to run again when nothing else changed.
        val refreshKeys = combine(refreshCounter, pendingSession) { counter, session -> counter to session }
        // The typed combine overloads take at most five flows, so the ten inputs are grouped into
        // CoreState and a pair before the last combine.
        val sources =
            combine(
                sessionStore.state,
                preferences.settingsFlow,
                authManager.connectionsFlow,
                authManager.selectedFlow,
                pendingPrompt,
            ) { statuses, settings, connections, connectionStates, prompt ->
                CoreState(statuses, settings, connections, connectionStates, prompt)
            }
        // Eager sharing with an empty ProviderListState2 means state.value can be read at once, as
        // openAuthDialog does, before any screen collects.
        state =
            combine(sources, refreshKeys, uiState, githubState, languageRepository.stateFlow) { inputs, keys, auth, github, download ->
                UiStateBuilder().buildProviderState(this@ProviderAuthViewModel2, inputs, keys, auth, github, download)
            }.stateIn(viewModelScope, SharingStarted.Eagerly, ProviderListState2())
    }

    /**
     * Most auth actions below return without doing anything when this is null.
     */
    internal fun findOpenCodeAuth(): SessionClient? = authManager.findConnectionForAgent(AgentId.OPEN_CODE)

    fun refreshProviderState() {
        val auth = findOpenCodeAuth()
        // Without an OpenCode connection all auth state is dropped, including an open dialog and
        // the local connected and disconnected marks.
        if (auth == null) {
            uiState.value = OAuthState()
            return
        }
        viewModelScope.launch { refreshJob(this@ProviderAuthViewModel2, auth) }
    }

    /**
     * With a dialog open the error shows inside it and the top message is cleared; with no dialog
     * the same text becomes the top message.
     */
    fun setAuthError(message: String?) {
        authJob = null
        uiState.update {
            it.copy(
                dialog = it.dialog?.copy(isSubmitting = false, failed = true, error = message),
                message = if (it.dialog == null) message else null,
            )
        }
    }

    /** Applies the outcome of an auth flow and reloads provider data. */
    fun onAuthFinished(status: ProviderAuthStatus) {
        authJob = null
        // Read before the update, because the update below closes the dialog and its provider id
        // would be gone.
        val providerId = uiState.value.dialog?.providerId
        uiState.update { current ->
            val connected = status == ProviderAuthStatus.CONNECTED && providerId != null
            current.copy(
                dialog = null,
                notice = status,
                message = null,
                locallyConnected =
                    if (connected) current.locallyConnected + providerId!! else current.locallyConnected,
                locallyDisconnected =
                    if (connected) current.locallyDisconnected - providerId!! else current.locallyDisconnected,
            )
        }
        // Forces a rebuild even when none of the other inputs changed.
        refreshCounter.update { it + 1 }
        if (status == ProviderAuthStatus.CONNECTED) {
            onLocalConnected?.invoke()
            // onLocalConnected runs on every success, onConnected only when the connection in use
            // is LOCAL.
            if (findOpenCodeAuth()?.scope == ProviderScope.LOCAL) {
                onConnected?.invoke()
            }
        }
        sessionStore.refresh()
        pendingPrompt.value = null
        // Runs after the local updates, so the marks and notice are in place before provider data
        // is fetched again.
        refreshProviderState()
    }

    fun updateApiKey(value: String) {
        // Typing clears an earlier failure so its error disappears; with no dialog open nothing
        // changes.
        uiState.update { state -> state.copy(dialog = state.dialog?.copy(apiKey = value, failed = false, error = null)) }
    }

    fun updatePromptValue(key: String, value: String) {
        // Adds or replaces the value under key and clears the failure, as updateApiKey does.
        uiState.update { state ->
            state.copy(
                dialog = state.dialog?.let { it.copy(inputs = it.inputs + (key to value), failed = false, error = null) },
            )
        }
    }

    fun cancelAuth() {
        // Cancels whatever auth, connect or disconnect work is running before closing the dialog.
        authJob?.cancel()
        authJob = null
        uiState.update { it.copy(dialog = null, message = null) }
    }

    fun openAuthDialog(providerId: String) {
        // A provider with no known methods is offered a single "api" method.
        var methods = uiState.value.methods[providerId] ?: emptyList()
        if (methods.isEmpty()) {
            methods = listOf(ProviderAuthMethod("api", "API key"))
        }
        // Uses the name from the current provider list, or the id when the provider is not listed.
        val name = state.value.providers.firstOrNull { it.id == providerId }?.name ?: providerId
        uiState.update {
            it.copy(dialog = ProviderAuthDialogState(providerId, name, methods), notice = null, message = null)
        }
    }

    fun selectAuthMethod(index: Int) {
        val dialog = uiState.value.dialog ?: return
        // An index outside the method list is ignored.
        val method = dialog.methods.getOrNull(index) ?: return
        val updated =
            dialog.copy(
                methodIndex = index,
                inputs = emptyMap(),
                apiKey = "",
                authorization = null,
                isSubmitting = false,
                failed = false,
                error = null,
            )
        uiState.update { it.copy(dialog = updated, notice = null, message = null) }
        // An OAuth method with no prompts has nothing to fill in, so choosing it starts
        // authorization at once.
        if (method.type == "oauth" && method.prompts.orEmpty().isEmpty()) {
            startAuthorization()
        }
    }

    fun startAuthorization() {
        val dialog = uiState.value.dialog ?: return
        val methodIndex = dialog.methodIndex ?: return
        val method = dialog.getSelectedMethod() ?: return
        // Only one submission runs at a time, and only once every required input is filled.
        if (dialog.isSubmitting || authJob?.isActive == true || !dialog.hasAllRequiredInputs()) return
        // A method type other than "api" or "oauth" does nothing.
        when (method.type) {
            "api" -> {
                val auth = findOpenCodeAuth() ?: return
                val key = dialog.apiKey.trim()
                // A key that is blank after trimming is ignored, without any error shown.
                if (key.isEmpty()) return
                authJob =
                    viewModelScope.launch {
                        saveApiKeyJob(this, this@ProviderAuthViewModel2, dialog, auth, key)
                    }
            }
            "oauth" -> {
                val auth = findOpenCodeAuth() ?: return
                authJob =
                    viewModelScope.launch {
                        oauthJob(this, dialog, methodIndex, this@ProviderAuthViewModel2, auth)
                    }
            }
        }
    }

    fun submitAuthCode(code: String) {
        val dialog = uiState.value.dialog ?: return
        val methodIndex = dialog.methodIndex ?: return
        val authorization = dialog.authorization
        // Only an authorization waiting for a pasted code accepts one; blank codes are ignored.
        if (authorization?.method != "code" || code.isBlank()) return
        val auth = findOpenCodeAuth() ?: return
        if (authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            completeOAuth(this, this@ProviderAuthViewModel2, dialog, auth, methodIndex, code)
        }
    }

    fun onAuthError(e: Throwable) {
        // A blank or missing message becomes null, so the dialog is marked failed without any
        // text.
        val message = e.message?.takeIf { it.isNotBlank() }
        setAuthError(message)
    }

    fun clearGithubSession() {
        val tokenStore = githubTokenStore
        tokenStore.config.prefs.edit().putString("github_token", null).apply()
        tokenStore.config.prefs.edit().putString("github_login", null).apply()
        val editor = tokenStore.config.prefs.edit()
        editor.remove("github_starred_cache")
        editor.apply()
        // The star-check time is set to 0 rather than removed.
        tokenStore.config.prefs.edit().putLong("github_star_status_checked_at", 0L).apply()
        githubState.value = GitHubState()
        // After clearing prefs, the state is reset and a rebuild forced so the screen shows the
        // signed-out GitHub state.
        refreshCounter.update { it + 1 }
        onConnected?.invoke()
    }

    fun connectProvider(providerId: String) {
        val auth = findOpenCodeAuth() ?: return
        if (authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            connectJob(this, auth, providerId, this@ProviderAuthViewModel2)
        }
    }

    fun setAssistantWorkspacePath(path: String?) {
        // A null, empty or whitespace-only path is stored as null.
        val trimmed = path?.trim()?.takeIf { it.isNotBlank() }
        preferenceStore.prefs.edit().putString("assistant_workspace_path", trimmed).apply()
        refreshCounter.update { it + 1 }
    }

    /** Starts installing the model for [language] unless an install is already running. */
    fun setLanguage(language: Language) {
        val repo = languageRepository
        // A language with no catalog entry is ignored.
        val spec = VoskModelCatalog.all.firstOrNull { it.language == language } ?: return
        repo.install(spec)
    }

    fun setOnConnected(action: (() -> Unit)?) {
        onConnected = action
    }

    fun setOnLocalConnected(action: (() -> Unit)?) {
        onLocalConnected = action
    }

    fun setFeatureEnabled(enabled: Boolean) {
        preferences.setWakeWordEnabled(enabled)
    }

    // ---- Names the settings routes and jobs use ----

    val customProviderStore: CustomProviderStore get() = modelRepository

    /** The running custom provider fetch or save. */
    var pendingJob: Job? = null

    fun onConnectionChanged(notice: ProviderAuthNotice) = onAuthFinished(notice)

    fun openProviderAuth(providerId: String) = openAuthDialog(providerId)

    fun selectProvider(providerId: String) = openAuthDialog(providerId)

    fun selectProviderAuthMethod(index: Int) = selectAuthMethod(index)

    fun updateProviderAuthInput(key: String, value: String) = updatePromptValue(key, value)

    fun updateProviderApiKey(value: String) = updateApiKey(value)

    fun submitProviderAuth() = startAuthorization()

    fun completeProviderOAuth(code: String) = submitAuthCode(code)

    fun dismissProviderAuth() = cancelAuth()

    fun disconnectGitHub() = clearGithubSession()

    /** Forgets the local connected/disconnected marks of [providerId] and reloads the providers. */
    fun refreshProviderState(providerId: String) {
        // Drops both marks for the provider so the rebuilt list follows the server again.
        uiState.update { it.copy(locallyConnected = it.locallyConnected - providerId, locallyDisconnected = it.locallyDisconnected - providerId) }
        refreshCounter.update { it + 1 }
        refreshProviderState()
    }

    /** Removes the stored credentials of [providerId] from the OpenCode server. */
    fun disconnectProvider(providerId: String) {
        val auth = findOpenCodeAuth() ?: return
        if (authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            RemoveProviderAuthJob(auth, providerId, this@ProviderAuthViewModel2)(this)
            // Cleared inside the job so a later disconnect or connect can start; if the job throws
            // or is cancelled this line does not run.
            authJob = null
        }
    }

    /** Starts the GitHub device-flow sign-in unless one is running. */
    fun beginGitHubDeviceFlow() {
        if (backgroundJob?.isActive == true) return
        // The polling state is set before launching so the screen shows it at once.
        githubState.value = GitHubState(polling = true)
        backgroundJob = viewModelScope.launch { TokenVerifyJob(this@ProviderAuthViewModel2).run() }
    }

    fun openAddCustomProvider() {
        pendingSession.value = CustomProviderDialogState()
    }

    /** Opens the dialog on a stored custom provider; an unknown id does nothing. */
    fun openEditCustomProvider(providerId: String) {
        val provider = customProviderStore.providers().firstOrNull { it.id == providerId } ?: return
        // The model ids are shown as one comma-separated text for editing.
        pendingSession.value = CustomProviderDialogState(
            providerId = provider.id,
            displayName = provider.name,
            baseUrl = provider.baseUrl,
            models = provider.models.joinToString(", "),
            isEditing = true,
            isConnected = providerRepository.isConnected(provider.id),
        )
    }

    /**
     * Every draft edit clears the dialog error; editing does nothing while no dialog is open.
     */
    fun updateCustomProviderId(value: String) = pendingSession.update { it?.copy(providerId = value, error = null) }

    fun updateCustomProviderName(value: String) = pendingSession.update { it?.copy(displayName = value, error = null) }

    /**
     * A new base URL also clears the last fetch error, since that error was about the old URL.
     */
    fun updateCustomProviderBaseUrl(value: String) = pendingSession.update { it?.copy(baseUrl = value, error = null, fetchError = null) }

    fun updateCustomProviderModels(value: String) = pendingSession.update { it?.copy(models = value, error = null) }

    fun updateCustomProviderApiKey(value: String) = pendingSession.update { it?.copy(apiKey = value, error = null) }

    fun dismissCustomProviderDialog() {
        // Cancels a running fetch or save along with closing the dialog.
        pendingJob?.cancel()
        pendingJob = null
        pendingSession.value = null
    }

    /** Reads the model list from the draft's base URL into its models text. */
    fun fetchCustomProviderModels() {
        val draft = pendingSession.value ?: return
        // A blank base URL sets a fetch error without starting a job.
        if (draft.baseUrl.isBlank()) {
            pendingSession.update { it?.copy(fetchError = customProviderFetchNeedsBaseUrlMessage) }
            return
        }
        if (pendingJob?.isActive == true) return
        pendingJob = viewModelScope.launch {
            // The key and base URL are trimmed before the fetch.
            with(RepoLoader(this@ProviderAuthViewModel2, draft.apiKey.trim(), draft.baseUrl.trim())) { load() }
        }
    }

    /** Saves the draft into the server's config and the stored list, then signs it in with its key. */
    fun submitCustomProvider() {
        val draft = pendingSession.value ?: return
        val auth = findOpenCodeAuth() ?: return
        if (pendingJob?.isActive == true) return
        // Id, name and base URL are trimmed; the model ids come from the draft as they are.
        val definition = CustomProviderDefinition(draft.providerId.trim(), draft.displayName.trim(), draft.baseUrl.trim(), draft.modelIds)
        pendingJob = viewModelScope.launch {
            // runCatching would also catch cancellation, so it is rethrown to let dismissing the
            // dialog stop the job.
            runCatching { runProviderUpdate(auth, definition, draft, draft.apiKey.trim()) }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // Cleared only on failure, so another save can be started after an error.
                    pendingJob = null
                    // A blank or missing error message falls back to customProviderInvalidMessage.
                    pendingSession.update { it?.copy(isSubmitting = false, error = error.message?.takeIf(String::isNotBlank) ?: customProviderInvalidMessage) }
                }
        }
    }

    fun removeCustomProvider(providerId: String) {
        // Every stored entry whose id equals the trimmed id is removed, then the provider's local
        // marks are cleared.
        customProviderStore.save(customProviderStore.providers().filterNot { it.id == providerId.trim() })
        refreshProviderState(providerId.trim())
    }

    // ---- Names the settings and voice routes use ----

    /** After a sign-in that needs the screen to close. */
    fun setOnNavigateBack(action: (() -> Unit)?) = setOnConnected(action)

    /** After the local runtime got new credentials, so its workspaces are read again. */
    fun setOnWorkspacesChanged(action: (() -> Unit)?) = setOnLocalConnected(action)

    fun loadProviders() = refreshProviderState()

    fun refreshProviderAuth() = refreshProviderState()

    fun toggleModelVisibility(providerId: String, modelId: String) = preferences.toggleHiddenModel(providerId, modelId)

    fun toggleFavoriteModel(providerId: String, modelId: String) = preferences.toggleFavoriteModel(providerId, modelId)

    /** Shows [message] as the providers page's top-level message, e.g. when no browser could open a sign-in page. */
    fun setAuthMessage(message: String?) = uiState.update { it.copy(message = message) }

    fun setWakeWordEnabled(enabled: Boolean) = preferences.setWakeWordEnabled(enabled)

    fun setWakeWordPhrase(phrase: String) = preferences.setWakeWordPhrase(phrase)

    fun setWakeWordSensitivity(sensitivity: Float) = preferences.setWakeWordSensitivity(sensitivity)

    fun setWakeWordModelLanguage(language: String?) = preferences.setWakeWordModelLanguage(language)

    /** Installs the wake-word model of the language stored under [languageId] (the device language when unknown). */
    fun downloadModel(languageId: String?) = setLanguage(Language.fromId(languageId) ?: languageFor(Locale.getDefault()))

    /** The connection the voice assistant talks to; null follows the selected connection. */
    fun setAssistantRuntime(runtimeId: String?) {
        // Storing null makes the assistant follow the selected connection.
        preferenceStore.prefs.edit().putString("assistant_runtime_id", runtimeId).apply()
        refreshCounter.update { it + 1 }
    }

    /** The model the voice assistant prompts with; nulls fall back to the chat's model. */
    fun setAssistantModel(providerId: String?, modelId: String?) {
        // Both ids are written in one edit and either may be null.
        preferenceStore.prefs.edit().putString("assistant_provider_id", providerId).putString("assistant_model_id", modelId).apply()
        refreshCounter.update { it + 1 }
    }

    fun setTtsEnabled(enabled: Boolean) = preferences.setTtsEnabled(enabled)

    fun setTtsProvider(provider: String) = preferences.setTtsProvider(provider)

    fun setTtsAndroidEngine(engine: String?) = preferences.setTtsAndroidEngine(engine)

    fun setTtsSpeechRate(rate: Float) = preferences.setTtsSpeechRate(rate)

    fun setTtsPitch(pitch: Float) = preferences.setTtsPitch(pitch)

    fun setTtsOpenAiApiKey(apiKey: String) = preferences.setTtsOpenAiApiKey(apiKey)

    fun setTtsOpenAiVoice(voice: String) = preferences.setTtsOpenAiVoice(voice)

    fun setTtsOpenAiModel(model: String) = preferences.setTtsOpenAiModel(model)

    fun setTtsElevenLabsApiKey(apiKey: String) = preferences.setTtsElevenLabsApiKey(apiKey)

    fun setTtsElevenLabsVoiceId(voiceId: String) = preferences.setTtsElevenLabsVoiceId(voiceId)

    fun setTtsElevenLabsModel(model: String) = preferences.setTtsElevenLabsModel(model)

    fun setTtsBargeInEnabled(enabled: Boolean) = preferences.setTtsBargeInEnabled(enabled)

    fun setContinuousConversation(enabled: Boolean) = preferences.setContinuousConversation(enabled)

    /**
     * The words of a wake phrase that the wake-word model of the chosen language does not know;
     * empty while that model is not installed.
     */
    suspend fun unknownWakeWordWords(phrase: String): List<String> {
        // Uses the stored wake-word language, or the device locale's language when none is stored
        // or it is not recognised.
        val language = Language.fromId(preferences.settingsFlow.value.wakeWordModelLanguage) ?: languageFor(Locale.getDefault())
        // Until that model is installed no words are checked.
        if (languageRepository.stateFlow.value[language] !is InstalledState) return emptyList()
        val known = LanguageCacheLoader(this, language, phrase).load().toSet()
        // The phrase is lowercased, split on runs of whitespace and deduplicated: "Hey  Computer
        // hey" with known words {"hey"} gives ["computer"].
        return phrase.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() && it !in known }.distinct()
    }
}
