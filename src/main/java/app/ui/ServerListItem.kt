/*
 * Renders the server at a given index as a WorkspaceRow. Expanded and pending-permission flags are
 * looked up by the item's path in the shared folder state. Each row callback is bound to that item
 * before it is passed down.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.agent.status.WorkspaceRef
import app.settings3.FileNodeMapper
import app.components.WorkspaceRow

/**
 * 單一伺服器列表項目
 */
@Composable
internal fun LazyItemScope.ServerListItem(
    servers: List<WorkspaceRef>,
    index: Int,
    serverState: WorkspaceUiState,
    enabled: Boolean,
    onSelect: (WorkspaceRef) -> Unit,
    onDelete: (WorkspaceRef) -> Unit,
    onRename: (WorkspaceRef) -> Unit,
    onDetail: (WorkspaceRef) -> Unit
) {
    // Requires index to be in 0 until servers.size, or the lookup throws.
    val item = servers[index]
    val expanded = serverState.folders.expandedPaths.contains(item.path)
    val hasPendingPermission = serverState.folders.pendingPermissionPaths.contains(item.path)
    // Both conditions must hold. With enabled false the row is never runtime-available, whatever
    // the path.
    val runtimeAvailable = enabled && FileNodeMapper.isRuntimePath(item.path)
    // Each lambda captures item, so WorkspaceRow's argument-less clicks reach the callers with the
    // right workspace.
    WorkspaceRow(
        item = item,
        expanded = expanded,
        hasPendingPermission = hasPendingPermission,
        runtimeAvailable = runtimeAvailable,
        onClick = { onSelect(item) },
        onDeleteClick = { onDelete(item) },
        onRenameClick = { onRename(item) },
        onDetailClick = { onDetail(item) }
    )
}
