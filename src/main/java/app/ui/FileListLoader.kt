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
            ListSubdirectoriesTask(viewModel, path).invoke()
        }
        // Only apply the result if the selection still points at the same folder.
        viewModel.folderSelection.update { current ->
            if (current.path == path) {
                current.copy(directories = directories, loading = false)
            } else {
                current
            }
        }
    }
}
