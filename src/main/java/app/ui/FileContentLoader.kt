package app.ui

import kotlinx.coroutines.flow.update

class FileContentLoader(private val viewModel: CodeViewerViewModel) {
    suspend fun run() {
        runCatching {
            viewModel.getRepository().fileContent(viewModel.workspacePath, viewModel.getStateFlow().value.filePath)
        }.onSuccess { content ->
            val isBinaryFile = content.type == "binary" || content.encoding == "base64"
            viewModel.getStateFlow().update {
                it.copy(
                    content = content.content,
                    isLoading = false,
                    isBinary = isBinaryFile,
                    isEditable = viewModel.getFileLocation() != null && !isBinaryFile,
                )
            }
        }.onFailure { throwable ->
            viewModel.getStateFlow().update {
                it.copy(isLoading = false, error = throwable.describe("OpenCode workspace operation failed"))
            }
        }
    }
}
