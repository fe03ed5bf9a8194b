/*
 * Deletes one project folder on the IO dispatcher, then settles its state: a successful delete
 * unpins the folder and reloads state, and either way the path leaves the deleting set.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class SelectFolderJob(
    private val viewModel: WorkspaceViewModel,
    private val path: String,
    private val folder: File,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val deleted = withContext(Dispatchers.IO, DeleteFolderTask(viewModel, folder))
        if (deleted) {
            viewModel.unpinFolder(path)
            viewModel.reloadState()
        }
        val stateFlow = viewModel.folderSelection
        // Compare-and-set loop that retries if another writer changed folderSelection in between,
        // so no update is lost.
        while (true) {
            val current = stateFlow.value
            val updated = current.copy(
                deleting = current.deleting - path,
                // A folder that could not be deleted is remembered as failed.
                failed = if (deleted) current.failed else current.failed + path,
            )
            if (stateFlow.compareAndSet(current, updated)) break
        }
    }
}
