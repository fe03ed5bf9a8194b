/*
 * Holds one immutable snapshot of the workspace screen: runtime summaries, usable and unusable
 * connections, a nullable selected runtime id, remote workspaces, local status, a refresh flag,
 * nullable error text, and Claude and folder states.
 */
package app.ui

import app.runtime.ClaudeCodeUiState

data class WorkspaceUiState(
    val targets: List<RuntimeSummary>,
    val connections: List<Connection>,
    val unusableConnections: List<UnusableConnection>,
    val selectedRuntimeId: String?,
    val workspaces: List<RemoteWorkspace>,
    val localStatus: LocalRuntimeStatus,
    val isRefreshing: Boolean,
    val error: String?,
    val claude: ClaudeCodeUiState,
    val folders: FolderState,
    val folderPicker: FolderPickerState,
)
