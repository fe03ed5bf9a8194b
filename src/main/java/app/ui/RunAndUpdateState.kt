/*
 * Loads diagnostics into the last-operation state: on success it replaces the runtime status and
 * both install flags and clears the error; on failure it drops the diagnostics and sets an error
 * message; both paths end loading.
 */
package app.ui

import com.dalvaro.andcode.R
import kotlinx.coroutines.flow.update

class RunAndUpdateState(private val viewModel: RemoteConnectionViewModel) {
    suspend fun run() {
        runCatching {
            // On failure, a null or blank exception message falls back to the localized
            // diagnostics_load_failed string.
            viewModel.diagnosticsLoader()
        }.onSuccess { diagnostics ->
            viewModel.lastOperationStateFlow.update { state ->
                state.copy(
                    diagnostics = diagnostics,
                    runtimeStatus = diagnostics.status,
                    error = null,
                    isLoading = false,
                    runtimeEnvironmentInstalled = viewModel.isRuntimeEnvironmentInstalled(),
                    fullDevelopmentToolsInstalled = viewModel.isFullDevelopmentToolsInstalled(),
                )
            }
        }.onFailure { error ->
            viewModel.lastOperationStateFlow.update { state ->
                state.copy(
                    diagnostics = null,
                    isLoading = false,
                    error = error.message?.takeIf { it.isNotBlank() }
                        ?: viewModel.getString(R.string.diagnostics_load_failed),
                )
            }
        }
    }
}
