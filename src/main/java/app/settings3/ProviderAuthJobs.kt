package app.settings3

import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.install.Language
import app.install.VoskModelState
import app.session4.RuntimeCatalogState
import app.settings2.AgentSettings
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.update

/** The settings view model, under the name the GitHub and custom-provider jobs use. */
typealias SessionController = ProviderAuthViewModel2

/** The inputs the settings state is built from, grouped because combine takes at most five flows. */
data class ProviderSources(
    val catalogState: RuntimeCatalogState,
    val settings: AgentSettings,
    val connections: List<SessionClient>,
    val selected: SessionClient?,
    val catalog: ProviderCatalog?,
)

/** Reloads the provider methods and catalog each time another connection is selected. */
internal suspend fun observeProviderConnections(viewModel: ProviderAuthViewModel2) {
    viewModel.authManager.selectedFlow
        .distinctUntilChangedBy { it?.id }
        .collect { viewModel.refreshProviderState() }
}

/** Reads the OpenCode connection's provider catalog and sign-in methods into the view model. */
internal suspend fun refreshJob(viewModel: ProviderAuthViewModel2, auth: SessionClient) {
    ProviderCatalogLoader(viewModel, auth).load()
}

/**
 * The settings screens' state. Providers come from the freshly read catalog, else the selected
 * runtime's; a provider counts as connected when the server says so or it was just signed in,
 * unless it was just signed out.
 */
@Suppress("UNUSED_PARAMETER")
internal fun buildProviderListState(
    viewModel: ProviderAuthViewModel2,
    inputs: ProviderSources,
    keys: Pair<Int, CustomProviderDialogState?>,
    auth: OAuthState,
    github: GitHubState,
    download: Map<Language, VoskModelState>,
): SettingsUiState {
    val catalog = inputs.catalog ?: inputs.catalogState.providers
    val connected = (catalog.connected.toSet() + auth.locallyConnected) - auth.locallyDisconnected
    val prefs = viewModel.githubTokenStore.config.prefs
    val deviceCode = github.deviceCode
    return SettingsUiState(
        settings = inputs.settings,
        providers = catalog.providers,
        connectedProviderIds = connected,
        authMethods = auth.methods,
        authDialog = auth.dialog,
        authNotice = auth.notice,
        message = auth.message,
        customProviders = viewModel.customProviderStore.providers(),
        customProviderDialog = keys.second,
        isLoading = inputs.catalogState.isRefreshing,
        hasOpenCodeConnection = viewModel.findOpenCodeAuth() != null,
        assistantWorkspacePath = prefs.getString("assistant_workspace_path", null),
        githubConnected = !viewModel.githubTokenStore.config.gitHubToken().isNullOrBlank(),
        githubLogin = prefs.getString("github_login", null),
        githubUserCode = deviceCode?.userCode,
        githubVerificationUrl = deviceCode?.verificationUriComplete ?: deviceCode?.verificationUri,
        githubPolling = github.polling,
        githubError = github.message,
        voskModelStates = download,
        assistantRuntimeId = prefs.getString("assistant_runtime_id", null),
        assistantProviderId = prefs.getString("assistant_provider_id", null),
        assistantModelId = prefs.getString("assistant_model_id", null),
    )
}

/** Sends an API key for the dialog's provider; the on-device runtime also keeps it locally. */
internal suspend fun saveApiKeyJob(
    scope: CoroutineScope,
    viewModel: ProviderAuthViewModel2,
    dialog: ProviderAuthDialogState,
    auth: SessionClient,
    key: String,
) {
    viewModel.uiState.update { it.copy(dialog = dialog.copy(isSubmitting = true, failed = false, error = null)) }
    runCatching { auth.setProviderApiKey(dialog.providerId, key, dialog.inputs) }
        .onSuccess { saved ->
            if (saved) {
                if (auth.scope == ProviderScope.LOCAL) viewModel.providerRepository.setProviderAuth(dialog.providerId, key)
                viewModel.onAuthFinished(ProviderAuthStatus.CONNECTED)
            } else {
                viewModel.setAuthError(null)
            }
        }
        .onFailure { viewModel.onAuthError(it) }
}

internal suspend fun oauthJob(
    scope: CoroutineScope,
    dialog: ProviderAuthDialogState,
    methodIndex: Int,
    viewModel: ProviderAuthViewModel2,
    auth: SessionClient,
) = ProviderOAuthFlow(dialog, methodIndex, viewModel, auth)(scope)

internal suspend fun completeOAuth(
    scope: CoroutineScope,
    viewModel: ProviderAuthViewModel2,
    dialog: ProviderAuthDialogState,
    auth: SessionClient,
    methodIndex: Int,
    code: String,
) = CompleteOAuthJob(viewModel, dialog, auth, methodIndex, code)(scope)

/** Reads the provider's current sign-in methods, then opens its sign-in dialog. */
internal suspend fun connectJob(scope: CoroutineScope, auth: SessionClient, providerId: String, viewModel: ProviderAuthViewModel2) {
    runCatching { auth.providerAuthMethods() }
        .onSuccess { methods -> viewModel.uiState.update { it.copy(methods = methods) } }
    viewModel.openAuthDialog(providerId)
}
