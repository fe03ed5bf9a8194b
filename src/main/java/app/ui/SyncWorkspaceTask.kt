/*
 * Saves edited text for a workspace file, then either adopts it as the content and leaves edit
 * mode or records an edit error.
 */
package app.ui

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

class SyncWorkspaceTask(
    private val viewModel: CodeViewerViewModel,
    private val request: WorkspaceFile,
    private val settings: CodeViewerUiState
) {
    suspend fun run() {
        runCatching {
            // Both texts come from the state snapshot given at construction, not from the current
            // state.
            viewModel.writeFile(request, settings.editedText, settings.originalText)
        }.onSuccess {
            viewModel.stateFlow.update {
                it.copy(
                    content = settings.editedText,
                    isSaving = false,
                    isEditing = false,
                    editedText = "",
                    originalText = "",
                )
            }
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // Cancellation is rethrown above so the coroutine still stops; only other failures
            // reach this error state.
            viewModel.stateFlow.update {
                it.copy(
                    isSaving = false,
                    editError = editErrorMessage(viewModel, throwable),
                )
            }
        }
    }
}
