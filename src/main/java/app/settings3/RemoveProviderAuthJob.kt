/*
 * Asks the session client to remove a provider's auth and mirrors the outcome in the UI state. A
 * removal moves the provider from locally connected to locally disconnected and reports a
 * disconnection. A refusal shows a fixed message, and a failure shows the error text.
 */
package app.settings3

import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Removes a provider's stored auth and updates the dialog state. */
internal class RemoveProviderAuthJob(
    private val client: SessionClient,
    private val providerId: String,
    private val viewModel: ProviderAuthViewModel2,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        runCatching { client.removeProviderAuth(providerId) }
            .onSuccess { removed ->
                if (removed) {
                    // The repository's stored auth is cleared only for a local client.
                    if (client.scope == ProviderScope.LOCAL) {
                        viewModel.providerRepository.setProviderAuth(providerId, null)
                    }
                    viewModel.uiState.update {
                        it.copy(
                            locallyConnected = it.locallyConnected - providerId,
                            locallyDisconnected = it.locallyDisconnected + providerId,
                        )
                    }
                    viewModel.onConnectionChanged(ProviderAuthNotice.DISCONNECTED)
                } else {
                    viewModel.uiState.update { it.copy(message = viewModel.providerDisconnectRejectedMessage) }
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // A null or blank error message sets the message to null. A cancellation is
                // rethrown before this point.
                viewModel.uiState.update { it.copy(message = error.message?.takeIf(String::isNotBlank)) }
            }
    }
}
