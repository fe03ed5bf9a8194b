package app.settings3

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Workspaces
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.agent.status.WorkspaceRef
import app.navigation.DrawerAgent
import app.navigation.DrawerRecentSession
import com.dalvaro.andcode.R

/**
 * The navigation drawer (see [FileNodeMapper.drawerContent]): new session and the links to
 * workspaces, schedules and settings; the runtimes to chat with; the project folders, favourites
 * first; the recent sessions, filtered by the search text (cleared when the drawer closes), each
 * with its menu (rename, pin, mark read, archive, delete). A long press starts selecting sessions
 * to delete together.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SessionDrawer(
    sessions: List<DrawerRecentSession>,
    workspaces: List<WorkspaceRef>,
    selectedWorkspacePath: String?,
    onNewSession: () -> Unit,
    onOpenRoute: (String) -> Unit,
    onOpenSession: (DrawerRecentSession) -> Unit,
    onSelectWorkspace: (String) -> Unit,
    agents: List<DrawerAgent>,
    selectedRuntimeId: String?,
    onSelectAgent: (DrawerAgent) -> Unit,
    onDeleteSession: (String) -> Unit,
    onArchiveSession: (String) -> Unit,
    onRenameSession: (String, String?, String) -> Unit,
    onTogglePinned: (String) -> Unit,
    onMarkRead: (String) -> Unit,
    onDeleteSessions: (Set<String>) -> Unit,
    favoritePaths: Set<String>,
    onToggleFavorite: (String) -> Unit,
    isOpen: Boolean,
    modifier: Modifier,
) {
    var query by remember { mutableStateOf("") }
    var selection by remember { mutableStateOf(emptySet<String>()) }
    var renaming by remember { mutableStateOf<DrawerRecentSession?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    LaunchedEffect(isOpen) {
        if (!isOpen) {
            query = ""
            selection = emptySet()
        }
    }
    val shown = if (query.isBlank()) sessions else sessions.filter { it.title.contains(query.trim(), ignoreCase = true) }
    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            IconButton(onClick = onNewSession) { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.drawer_new_session)) }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            DrawerLink(Icons.Filled.Workspaces, stringResource(R.string.drawer_workspaces), Modifier.weight(1f)) { onOpenRoute("workspaces") }
            DrawerLink(Icons.Filled.Schedule, stringResource(R.string.drawer_schedules), Modifier.weight(1f)) { onOpenRoute("schedules") }
            DrawerLink(Icons.Filled.Settings, stringResource(R.string.settings_title), Modifier.weight(1f)) { onOpenRoute("settings") }
        }
        if (agents.size > 1) {
            DrawerSection(stringResource(R.string.drawer_runtimes))
            for (agent in agents) {
                Row(modifier = Modifier.fillMaxWidth().clickable { onSelectAgent(agent) }.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = agent.runtimeId == selectedRuntimeId, onClick = { onSelectAgent(agent) })
                    Text(stringResource(agent.agent.labelRes), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        if (workspaces.isNotEmpty()) {
            DrawerSection(stringResource(R.string.drawer_projects))
            for (workspace in workspaces.sortedByDescending { it.path in favoritePaths }) {
                val selected = workspace.path == selectedWorkspacePath
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onSelectWorkspace(workspace.path) }
                        .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
                        .padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Folder, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(workspace.name, modifier = Modifier.weight(1f).padding(start = 12.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    IconButton(onClick = { onToggleFavorite(workspace.path) }) {
                        Icon(
                            if (workspace.path in favoritePaths) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = stringResource(R.string.drawer_favorite),
                        )
                    }
                }
            }
        }
        DrawerSection(stringResource(R.string.drawer_sessions))
        if (selection.isEmpty()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                placeholder = { Text(stringResource(R.string.drawer_search)) },
                singleLine = true,
            )
        } else {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { selection = emptySet() }) { Icon(Icons.Filled.Close, contentDescription = stringResource(android.R.string.cancel)) }
                Text(pluralStringResource(R.plurals.drawer_selected, selection.size, selection.size), modifier = Modifier.weight(1f))
                IconButton(onClick = { confirmDelete = true }) { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.drawer_delete)) }
            }
        }
        if (shown.isEmpty()) {
            Text(
                stringResource(if (sessions.isEmpty()) R.string.drawer_no_sessions else R.string.drawer_no_matches),
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        for (session in shown) {
            val selecting = selection.isNotEmpty()
            val toggle = { selection = if (session.id in selection) selection - session.id else selection + session.id }
            Row(
                modifier = Modifier.fillMaxWidth()
                    .combinedClickable(onClick = { if (selecting) toggle() else onOpenSession(session) }, onLongClick = toggle)
                    .padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (selecting) Checkbox(checked = session.id in selection, onCheckedChange = { toggle() }) else StatusIndicator(session.status)
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(
                        session.title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        fontWeight = if (session.hasUnread) FontWeight.Bold else FontWeight.Normal,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(session.relativeTime, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (session.isPinned) Icon(Icons.Filled.PushPin, contentDescription = stringResource(R.string.drawer_pinned), modifier = Modifier.size(14.dp))
                if (!selecting) {
                    SessionMenu(session, { renaming = session }, onTogglePinned, onMarkRead, onArchiveSession, onDeleteSession)
                }
            }
        }
    }
    renaming?.let { session ->
        TextInputDialog(stringResource(R.string.drawer_rename), session.title, { renaming = null }) {
            onRenameSession(session.id, session.directory, it)
            renaming = null
        }
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.drawer_delete_sessions_title)) },
            text = { Text(pluralStringResource(R.plurals.drawer_delete_sessions, selection.size, selection.size)) },
            confirmButton = {
                TextButton(onClick = { onDeleteSessions(selection); selection = emptySet(); confirmDelete = false }) { Text(stringResource(R.string.drawer_delete)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(android.R.string.cancel)) } },
        )
    }
}

@Composable
private fun DrawerLink(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier = modifier.clickable(onClick = onClick).padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(label, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun DrawerSection(title: String) {
    Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))
}

/** A session's menu: rename, pin or unpin, mark read while unread, archive, delete. */
@Composable
private fun SessionMenu(
    session: DrawerRecentSession,
    onRename: () -> Unit,
    onTogglePinned: (String) -> Unit,
    onMarkRead: (String) -> Unit,
    onArchive: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) { Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.drawer_session_menu)) }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            val item = @Composable { label: Int, action: () -> Unit ->
                DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { expanded = false; action() })
            }
            item(R.string.drawer_rename, onRename)
            item(if (session.isPinned) R.string.drawer_unpin else R.string.drawer_pin) { onTogglePinned(session.id) }
            if (session.hasUnread) item(R.string.drawer_mark_read) { onMarkRead(session.id) }
            item(R.string.drawer_archive) { onArchive(session.id) }
            item(R.string.drawer_delete) { onDelete(session.id) }
        }
    }
}
