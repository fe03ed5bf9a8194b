package app.settings3

import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.update

/** The settings view model, under the name the GitHub and custom-provider jobs use. */
typealias SessionController = ProviderAuthViewModel2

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
        .onFailure { if (it is CancellationException) throw it; viewModel.onAuthError(it) }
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
