/*
 * Reloads diagnostics into the last-operation state, keeping earlier values for any field the load
 * cannot refresh.
 */
package app.ui

import kotlinx.coroutines.flow.update

class ActionResultUpdater(private val viewModel: RemoteConnectionViewModel) {
    suspend fun run() {
        // Any throwable from the loader becomes null, and each field below then keeps its current
        // value.
        val diagnostics = runCatching { viewModel.diagnosticsLoader() }.getOrNull()
        // The error is cleared only after a successful load; otherwise the existing error stays.
        viewModel.lastOperationStateFlow.update { current ->
            current.copy(
                diagnostics = diagnostics ?: current.diagnostics,
                runtimeEnvironmentInstalled = diagnostics?.let {
                    viewModel.isRuntimeEnvironmentInstalled()
                } ?: current.runtimeEnvironmentInstalled,
                fullDevelopmentToolsInstalled = diagnostics?.let {
                    viewModel.isFullDevelopmentToolsInstalled()
                } ?: current.fullDevelopmentToolsInstalled,
                error = current.error.takeIf { diagnostics == null },
            )
        }
    }
}
