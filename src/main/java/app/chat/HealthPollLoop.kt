/*
 * Polls the connection's health up to 15 times, 2 s apart. The first successful call updates
 * connection status and backend name, starts a message sync, and stops. If every attempt throws,
 * the last error is recorded, and a transient connection error also sends an interrupt.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.agent.status.SessionClient

class HealthPollLoop(
    private val viewModel: ChatViewModel
) {
    suspend fun run(scope: CoroutineScope) {
        var lastFailure: String? = null
        val connection = viewModel.connection ?: return
        repeat(15) {
            val healthResult = runCatching { connection.health() }
            // Any reply counts as success, even one reporting unhealthy; only a thrown call leads
            // to a retry.
            healthResult.onSuccess { health ->
                viewModel.uiState.update {
                    it.copy(isConnected = health.healthy, backendName = "${(connection as? SessionClient)?.displayName ?: ""} · ${health.version}")
                }
                viewModel.viewModelScope.launch { SessionViewModel.syncMessages(viewModel, connection) }
                // This non-local return leaves run, skipping the remaining attempts and the
                // failure handling below.
                return
            }
            lastFailure = healthResult.exceptionOrNull()?.message ?: "Unknown error"
            delay(2000L)
        }
        val failureMessage = lastFailure
        viewModel.uiState.update { it.copy(errorMessage = failureMessage) }
        if (ErrorClassifier.classify(failureMessage) == ErrorKind.TRANSIENT_CONNECTION) {
            viewModel.sendInterrupt()
        }
    }
}
