package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.ConnectionManager
import app.agent.status.AgentId
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.install.Language
import app.install.VoskModelSpec
import app.install.VoskModelStore
import serialization.connection.AgentConfig
import app.settings2.SettingsStore
import app.session4.ProviderStatusManager
import app.input.OpenCodeRuntime
import app.runtime.CustomProviderStore
import app.runtime.ProviderCredentials
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProviderAuthViewModel2(
    private val sessionStore: ProviderStatusManager,
    private val preferences: SettingsStore,
    private val providerRepository: ProviderCredentials,
    private val modelRepository: CustomProviderStore,
    private val preferenceStore: AgentConfig,
    private val authManager: ConnectionManager,
    val languageRepository: VoskModelStore,
    private val providerDisconnectRejectedMessage: String,
    private val customProviderInvalidMessage: String,
    private val modelFetcher: OpenCodeRuntime,
    private val customProviderFetchNeedsBaseUrlMessage: String,
    private val customProviderFetchEmptyMessage: String,
    private val customProviderFetchFailedMessage: String,
) : ViewModel() {
    private val refreshCounter = MutableStateFlow(0)
    private val uiState = MutableStateFlow(OAuthState())
    private val pendingSession = MutableStateFlow<String?>(null)
    private val pendingPrompt = MutableStateFlow<String?>(null)
    private val githubState = MutableStateFlow(GitHubState())
    val state: StateFlow<ProviderListState2>
    private val githubTokenStore = FileNodeMapper(preferenceStore)
    private var authJob: Job? = null
    var backgroundJob: Job? = null

    private var onConnected: (() -> Unit)? = null
    private var onLocalConnected: (() -> Unit)? = null

    init {
        viewModelScope.launch { observeProviderConnections(this@ProviderAuthViewModel2) }
        // MutableStateFlow drops equal values, so bumping refreshCounter is how callers force
        // buildProviderListState to run again when nothing else changed.
        val refreshKeys = combine(refreshCounter, pendingSession) { counter, session -> counter to session }
        val sources =
            combine(
                sessionStore.statuses,
                preferences.settings,
                authManager.connections,
                authManager.connectionStates,
                pendingPrompt,
            ) { statuses, settings, connections, connectionStates, prompt ->
                ProviderSources(statuses, settings, connections, connectionStates, prompt)
            }
        // Inputs are grouped into sources and refreshKeys because the typed combine overloads take
        // at most five flows. Eagerly starts collecting at construction, so state.value is current
        // without collectors. It holds ProviderListState2() until the first emission.
        state =
            combine(sources, refreshKeys, uiState, githubState, languageRepository.downloadState) { inputs, keys, auth, github, download ->
                buildProviderListState(this@ProviderAuthViewModel2, inputs, keys, auth, github, download)
            }.stateIn(viewModelScope, SharingStarted.Eagerly, ProviderListState2())
    }

    private fun findOpenCodeAuth(): SessionClient? = authManager.findConnection(AgentId.OPEN_CODE)

    private fun refreshProviderState() {
        val auth = findOpenCodeAuth()
        if (auth == null) {
            uiState.value = OAuthState()
            return
        }
        viewModelScope.launch { refreshJob(this@ProviderAuthViewModel2, auth) }
    }

    /**
     * An open dialog gets the error and stops submitting. Without a dialog, the message goes to
     * the top-level message instead.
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
        // Read before the update below, which clears the dialog and its providerId.
        val providerId = uiState.value.dialog?.providerId
        uiState.update { current ->
            val connected = status == ProviderAuthStatus.CONNECTED && providerId != null
            current.copy(
                dialog = null,
                status = status,
                message = null,
                connectedProviderIds =
                    if (connected) current.connectedProviderIds + providerId!! else current.connectedProviderIds,
                disconnectedProviderIds =
                    if (connected) current.disconnectedProviderIds - providerId!! else current.disconnectedProviderIds,
            )
        }
        refreshCounter.update { it + 1 }
        // onLocalConnected runs on every successful connection. onConnected runs only when the
        // OpenCode connection has LOCAL scope.
        if (status == ProviderAuthStatus.CONNECTED) {
            onLocalConnected?.invoke()
            if (findOpenCodeAuth()?.scope == ProviderScope.LOCAL) {
                onConnected?.invoke()
            }
        }
        sessionStore.refreshStatuses()
        sessionStore.refreshProviders()
        refreshProviderState()
    }

    fun updateApiKey(value: String) {
        uiState.update { state -> state.copy(dialog = state.dialog?.copy(apiKey = value, failed = false, error = null)) }
    }

    fun updatePromptValue(key: String, value: String) {
        uiState.update { state ->
            state.copy(
                dialog = state.dialog?.let { it.copy(promptValues = it.promptValues + (key to value), failed = false, error = null) },
            )
        }
    }

    fun cancelAuth() {
        authJob?.cancel()
        authJob = null
        uiState.update { it.copy(dialog = null, message = null) }
    }

    fun openAuthDialog(providerId: String) {
        // Providers with no known methods get a single API-key method, so the dialog always has
        // something to pick.
        var methods = uiState.value.authMethods[providerId] ?: emptyList()
        if (methods.isEmpty()) {
            methods = listOf(ProviderAuthMethod("api", "API key"))
        }
        // Falls back to the raw id when the provider is not in the current list.
        val name = state.value.providers.firstOrNull { it.id == providerId }?.name ?: providerId
        uiState.update {
            it.copy(dialog = ProviderAuthDialogState(providerId, name, methods), status = null, message = null)
        }
    }

    fun selectAuthMethod(index: Int) {
        val dialog = uiState.value.dialog ?: return
        val method = dialog.methods.getOrNull(index) ?: return
        // Switching methods drops everything entered for the previous method.
        val updated =
            dialog.copy(
                methodIndex = index,
                promptValues = emptyMap(),
                apiKey = "",
                authorization = null,
                isSubmitting = false,
                failed = false,
                error = null,
            )
        uiState.update { it.copy(dialog = updated, status = null, message = null) }
        // An OAuth method with no prompts has nothing to fill in, so authorization starts at once.
        if (method.type == "oauth" && method.prompts.orEmpty().isEmpty()) {
            startAuthorization()
        }
    }

    fun startAuthorization() {
        val dialog = uiState.value.dialog ?: return
        val methodIndex = dialog.methodIndex ?: return
        val method = dialog.selectedMethod ?: return
        // Blocks double submission while a request is running or required inputs are missing.
        if (dialog.isSubmitting || authJob?.isActive == true || !dialog.hasAllRequiredInputs) return
        when (method.type) {
            "api" -> {
                val auth = findOpenCodeAuth() ?: return
                val key = dialog.apiKey.trim()
                // A key that is blank after trimming is ignored without an error.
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
        // Codes are accepted only when the pending authorization uses the "code" method. A null
        // authorization is rejected too.
        if (authorization?.method != "code" || code.isBlank()) return
        val auth = findOpenCodeAuth() ?: return
        if (authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            completeOAuth(this, this@ProviderAuthViewModel2, dialog, auth, methodIndex, code)
        }
    }

    fun onAuthError(e: Throwable) {
        // Blank exception messages become null rather than an empty error.
        val message = e.message?.takeIf { it.isNotBlank() }
        setAuthError(message)
    }

    fun clearGithubSession() {
        val tokenStore = githubTokenStore
        // For SharedPreferences, putString with null removes the key. Each edit here is applied
        // separately.
        tokenStore.config.prefs.edit().putString("github_token", null).apply()
        tokenStore.config.prefs.edit().putString("github_login", null).apply()
        val editor = tokenStore.config.prefs.edit()
        editor.remove("github_starred_cache")
        editor.apply()
        tokenStore.config.prefs.edit().putLong("github_star_status_checked_at", 0L).apply()
        githubState.value = GitHubState()
        refreshCounter.update { it + 1 }
        onConnected?.invoke()
    }

    fun connectProvider(providerId: String) {
        val auth = findOpenCodeAuth() ?: return
        // connectProvider shares authJob with the auth flows, so only one of them runs at a time.
        if (authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            connectJob(this, auth, providerId, this@ProviderAuthViewModel2)
        }
    }

    fun setAssistantWorkspacePath(path: String?) {
        // Null or blank input stores null, which removes the saved path.
        val trimmed = path?.trim()?.takeIf { it.isNotBlank() }
        preferenceStore.prefs.edit().putString("assistant_workspace_path", trimmed).apply()
        refreshCounter.update { it + 1 }
    }

    /** Starts installing the model for [language] unless an install is already running. */
    fun setLanguage(language: Language) {
        val repo = languageRepository
        val job = repo.installJob
        // Only one install runs at a time. The job lives in repo.scope, so it is not cancelled
        // with this view model.
        if (job == null || !job.isActive) {
            val spec = VoskModelSpec.from(language)
            repo.installJob = repo.scope.launch { repo.downloadModel(language, spec) }
        }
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
}
