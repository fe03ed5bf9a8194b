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
            // Draft and edit base come from the state captured at construction, not the current
            // state.
            viewModel.getRepository().sync(request.workspacePath, request.filePath, settings.draft, settings.editBase)
        }.onSuccess {
            viewModel.getStateFlow().update {
                it.copy(
                    content = settings.draft,
                    isSaving = false,
                    isEditMode = false,
                    draft = "",
                    editBase = "",
                )
            }
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // Cancellation is rethrown above, so a cancelled save is neither reported as an edit
            // error nor marked as finished.
            viewModel.getStateFlow().update {
                it.copy(
                    isSaving = false,
                    editError = editErrorMessage(viewModel, throwable),
                )
            }
        }
    }
}
