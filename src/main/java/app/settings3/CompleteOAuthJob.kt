/*
 * Submits a manually entered OAuth code for the dialog's provider and method. It first marks the
 * dialog as submitting, then reports a connection on success or an error otherwise.
 */
package app.settings3

import app.agent.status.SessionClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Completes a manual OAuth flow with the entered code. */
internal class CompleteOAuthJob(
    private val viewModel: ProviderAuthViewModel2,
    private val dialog: ProviderAuthDialogState,
    private val client: SessionClient,
    private val methodIndex: Int,
    private val code: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.uiState.update { it.copy(dialog = dialog.copy(isSubmitting = true, error = null, failed = false)) }
        // The code is trimmed before it is sent. A false result goes to setAuthError with null
        // rather than to onAuthError, and a cancellation is rethrown so the coroutine stops.
        runCatching { client.completeProviderOAuth(dialog.providerId, methodIndex, code.trim()) }
            .onSuccess { completed ->
                if (completed) {
                    viewModel.onConnectionChanged(ProviderAuthNotice.CONNECTED)
                } else {
                    viewModel.setAuthError(null)
                }
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                viewModel.onAuthError(error)
            }
    }
}
