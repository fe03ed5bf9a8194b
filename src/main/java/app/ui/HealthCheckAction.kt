/*
 * Runs a suspend health check and writes its outcome into a shared MutableState<UiState>. The
 * checking flag is raised before the call and lowered again on both success and failure.
 */
package app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeHealth

internal class HealthCheckAction(
    private val action: suspend (UiState) -> Result<OpenCodeHealth>,
    private val state: MutableState<UiState>,
    private val context: Context
) {
    suspend fun run() {
        // The action receives the state with checking already set and the old message cleared.
        state.value = state.value.copy(checking = true, healthMessage = null)
        val current = state.value
        action(current)
            .onSuccess { result ->
                state.value = state.value.copy(
                    checking = false,
                    healthy = result.healthy,
                    healthMessage = if (result.healthy) {
                        "OpenCode ${result.version}"
                    } else {
                        // A successful call can still report unhealthy, and that case shows this
                        // generic message.
                        context.getString(R.string.opencode_check_failed)
                    }
                )
            }
            .onFailure { error ->
                state.value = state.value.copy(
                    checking = false,
                    healthy = false,
                    healthMessage = error.message ?: context.getString(R.string.connection_check_failed)
                )
            }
    }
}
