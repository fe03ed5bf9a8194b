/*
 * Draws the workspace detail screen from the view model's state and sends the user's actions back
 * to it: search, refresh and openDirectory go to the view model, while opening a file, going back
 * and opening the terminal go out through the callbacks. The list has two modes. While the query
 * holds any non-blank text it shows file-name and content matches. Otherwise it shows the branch,
 * the changed files, a parent-folder row and the current folder's entries. FileRow draws every row
 * and picks its icon.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/**
 * The workspace detail screen: the git branch and changed files, a search over file names and
 * contents, and the folder being browsed. [onOpenFile] gets a file's path relative to the
 * workspace; [onOpenTerminal], given for a runtime on this device, opens its terminal there.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FileBrowserScreen(
    viewModel: FileBrowserViewModel,
    title: String,
    onBack: () -> Unit,
    onOpenTerminal: (() -> Any?)?,
    onOpenFile: (String) -> Unit,
) {
    // Collecting the StateFlow as Compose state redraws the screen on every update made by
    // openDirectory, search or refresh.
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.code_viewer_back))
                    }
                },
                actions = {
                    if (onOpenTerminal != null) IconButton(onClick = { onOpenTerminal() }) {
                        Icon(Icons.Filled.Terminal, stringResource(R.string.file_browser_terminal))
                    }
                    IconButton(onClick = viewModel::refresh) {
                        Icon(Icons.Filled.Refresh, stringResource(R.string.file_browser_refresh))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // One bar covers the three loads the view model tracks separately: the git refresh,
            // the folder listing and a running search.
            if (state.isLoading || state.isLoadingEntries || state.isSearching) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // The field shows the raw query, spaces included. search trims its own copy, and only
            // that trimmed text decides what is searched.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = viewModel::search,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.file_browser_search)) },
            )
            // Listing and search failures both land here. openDirectory clears the error, and a
            // search that completes without failure also clears it.
            state.error?.let {
                Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error)
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // This matches search's trimmed-empty test, so a query of only spaces shows the
                // browsing view, with its results already cleared.
                if (state.searchQuery.isNotBlank()) {
                    // File matches are paths that go unchanged to onOpenFile. Content matches show
                    // "lineNumber: trimmed line" as detail and open by their path.
                    items(state.fileMatches) { path -> FileRow(path, null, false) { onOpenFile(path) } }
                    items(state.contentMatches) { match ->
                        FileRow(match.path.text, "${match.lineNumber}: ${match.lines.text.trim()}", false) {
                            onOpenFile(match.path.text)
                        }
                    }
                } else {
                    // A single item that draws nothing while vcsInfo or its branch is null, so the
                    // list keeps the same first item either way.
                    item {
                        val branch = state.vcsInfo?.branch
                        if (branch != null) {
                            Text(
                                stringResource(R.string.file_browser_branch, branch),
                                Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    }
                    // Changed files open by displayPath, and each row shows its added and deleted
                    // line counts.
                    items(state.fileStatuses) { change ->
                        FileRow(change.displayPath, "+${change.additions} −${change.deletions}", false) {
                            onOpenFile(change.displayPath)
                        }
                    }
                    // Both paths are normalized, so "/w/" and "/w" count as the same folder and no
                    // parent row appears at the workspace root.
                    if (state.currentPath.normalizePath() != state.workspacePath.normalizePath()) {
                        item {
                            FileRow("..", null, true) {
                                // The parent is the path without its last segment, so "/w/src"
                                // becomes "/w". A folder directly under the root gives "", which
                                // ifEmpty turns into "/".
                                viewModel.openDirectory(state.currentPath.normalizePath().substringBeforeLast('/').ifEmpty { "/" })
                            }
                        }
                    }
                    // The folder shown, relative to the workspace: a runtime on this device gives its
                    // entries' paths relative to the folder listed, a server relative to the workspace.
                    val folder = state.currentPath.normalizePath().removePrefix(state.workspacePath.normalizePath()).trimStart('/')
                    // Folders open through openDirectory by their absolute path. Files open by a
                    // workspace-relative path built from folder and name.
                    items(state.entries) { node ->
                        val directory = node.type == "directory"
                        FileRow(node.name, null, directory) {
                            // With workspace "/w", folder "/w/src/app" and entry "Main.kt", this
                            // opens "src/app/Main.kt". At the root, folder is "" and the filter
                            // drops it, giving "Main.kt".
                            if (directory) viewModel.openDirectory(node.absolute) else onOpenFile(listOf(folder, node.name).filter { it.isNotEmpty() }.joinToString("/"))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FileRow(name: String, detail: String?, directory: Boolean, onClick: () -> Unit) {
    // Name and detail are each kept to one ellipsized line, and the whole row is the click target.
    ListItem(
        headlineContent = { Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = detail?.let { { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis) } },
        leadingContent = {
            Icon(
                when {
                    // ".." is tested before the directory flag because the parent row is passed
                    // directory = true yet takes the up arrow.
                    name == ".." -> Icons.Filled.ArrowUpward
                    directory -> Icons.Filled.Folder
                    else -> Icons.AutoMirrored.Filled.InsertDriveFile
                },
                contentDescription = null,
            )
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
