/*
 * Fetches the viewed file's content and writes either the text with its flags or an error message
 * into the viewer state, ending loading in both cases.
 */
package app.ui

import kotlinx.coroutines.flow.update

class FileContentLoader(private val viewModel: CodeViewerViewModel) {
    suspend fun run() {
        runCatching {
            viewModel.repository.fileContent(viewModel.stateFlow.value.filePath, viewModel.workspacePath)
        }.onSuccess { content ->
            val isBinaryFile = content.type == "binary" || content.encoding == "base64"
            // A base64 encoding alone marks the content binary; editing needs a workspace file and
            // content that is not binary.
            viewModel.stateFlow.update {
                it.copy(
                    content = content.content,
                    isLoading = false,
                    isBinary = isBinaryFile,
                    isEditable = viewModel.workspaceFile != null && !isBinaryFile,
                )
            }
        }.onFailure { throwable ->
            viewModel.stateFlow.update {
                it.copy(isLoading = false, error = throwable.describe("OpenCode workspace operation failed"))
            }
        }
    }
}
