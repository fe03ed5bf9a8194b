package app.ui

import app.agent.status.RuntimeStatus
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.data.connection.ConnectionProfile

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
