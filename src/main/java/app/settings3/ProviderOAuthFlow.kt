/*
 * Authorizes a provider OAuth method through the session client and stores the returned
 * authorization in the dialog. When the client scope is local, it also records the dialog's
 * provider as connected in the repository. For the "auto" method it then polls for completion
 * every three seconds for up to six minutes, keeping the dialog in its submitting state. It
 * finishes by reporting a connection or passing null to setAuthError.
 */
package app.settings3

import android.util.Log
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Starts a provider OAuth flow and, for automatic methods, polls until the provider reports completion. */
internal class ProviderOAuthFlow(
    private val dialog: ProviderAuthDialogState,
    private val methodIndex: Int,
    private val viewModel: ProviderAuthViewModel2,
    private val client: SessionClient,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        Log.w("SettingsVM", "beginProviderOAuth: provider=${dialog.providerId} method=$methodIndex")
        viewModel.uiState.update { it.copy(dialog = dialog.copy(isSubmitting = true, error = null, failed = false)) }
        // On failure the error goes to onAuthError and the flow returns early. A cancellation is
        // rethrown instead.
        val authorization = runCatching { client.authorizeProvider(dialog.providerId, methodIndex, dialog.inputs) }
            .onFailure { error ->
                if (error is CancellationException) throw error
                Log.e("SettingsVM", "authorizeProvider FAILED: ${error.message}", error)
                viewModel.onAuthError(error)
            }
            .getOrNull() ?: return
        // Only the part of the URL before any query or fragment is logged.
        Log.w("SettingsVM", "authorizeProvider OK: method=${authorization.method} url=${authorization.url.substringBefore('?').substringBefore('#')}")
        if (client.scope == ProviderScope.LOCAL) {
            val repository = viewModel.providerRepository
            // A blank provider id is skipped, and a non-blank one is added to the ids already
            // saved.
            dialog.providerId.trim().takeIf(String::isNotEmpty)?.let { providerId ->
                repository.saveConnectedProviderIds(repository.connectedProviderIds() + providerId)
            }
        }
        viewModel.uiState.update {
            it.copy(
                dialog = dialog.copy(
                    authorization = authorization,
                    isSubmitting = authorization.method == "auto",
                    error = null,
                    failed = false,
                ),
                notice = null,
                message = null,
            )
        }
        if (authorization.method == "auto") {
            // Poll until the provider reports completion or the deadline passes.
            val deadlineMillis = System.currentTimeMillis() + 360_000L
            var completed = false
            var attempt = 0
            // Each attempt turns an exception into "not completed", so a failing call keeps
            // polling until the deadline. The deadline is checked only before each attempt, so the
            // last three-second wait can run past it.
            while (!completed && System.currentTimeMillis() < deadlineMillis) {
                attempt++
                val result = runCatching { client.completeProviderOAuth(dialog.providerId, methodIndex, null) }
                completed = result.getOrDefault(false)
                Log.w("SettingsVM", "completeProviderOAuth attempt=$attempt completed=$completed error=${result.exceptionOrNull()?.message}")
                if (!completed) delay(3_000L)
            }
            Log.w("SettingsVM", "OAuth polling finished: completed=$completed")
            if (completed) {
                viewModel.onConnectionChanged(ProviderAuthNotice.CONNECTED)
            } else {
                viewModel.setAuthError(null)
            }
        }
    }
}
