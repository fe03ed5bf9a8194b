package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class FileListLoader(
    private val viewModel: WorkspaceViewModel,
    private val path: String
) {
    suspend fun run() {
        // The listing touches the file system, so it runs on the IO dispatcher; the state update
        // below runs back on the caller's context.
        val directories = withContext(Dispatchers.IO) {
            viewModel.listSubdirectories(path)
        }
        // Only apply the result if the selection still points at the same folder.
        viewModel.folderBrowser.update { current ->
            if (current.path == path) {
                current.copy(directories = directories, isLoading = false)
            } else {
                current
            }
        }
    }
}
