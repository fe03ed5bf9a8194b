package app.ui

import app.agent.status.RuntimeStatus
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.CoroutineScope

/** Folders of the workspace list being deleted, and those whose delete failed. */
data class FolderState(
    val deleting: Set<String> = emptySet(),
    val failed: Set<String> = emptySet(),
)

typealias FolderSelectionState = FolderState

/** A saved remote OpenCode server. */
typealias Connection = ConnectionProfile

/** A saved server whose password is locked away and cannot be used until unlocked. */
typealias UnusableConnection = ConnectionProfile

/** A project folder the selected runtime knows. */
typealias RemoteWorkspace = WorkspaceRef

typealias LocalRuntimeStatus = RuntimeStatus

/** The workspace screen's own state that is not read from the runtimes. */
typealias WorkspaceLocalState = LocalState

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
