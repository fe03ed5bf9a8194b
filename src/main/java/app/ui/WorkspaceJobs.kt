package app.ui

import kotlinx.coroutines.CoroutineScope

/** Loads the connections and runtime state once the view model starts. */
class FileLoader(private val viewModel: WorkspaceViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.reloadState()
    }
}

/** Deletes a project folder with everything in it; true when nothing of it is left. */
class DeleteFolderTask(
    private val viewModel: WorkspaceViewModel,
    private val folder: java.io.File,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Only folders inside the workspace folder are deleted.
        val root = viewModel.rootfs.workspaceRoot.canonicalFile
        val target = folder.canonicalFile
        if (!target.path.startsWith(root.path + java.io.File.separator)) return false
        return target.deleteRecursively() || !target.exists()
    }
}
