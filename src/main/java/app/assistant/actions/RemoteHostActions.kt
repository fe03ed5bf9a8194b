/*
 * Maps a numeric variant to a one-argument action on a view model, network discovery or terminal,
 * casting both the receiver and the argument in each branch. Branches 0 to 4 handle pinned
 * workspace folders, saved connection profiles and folder navigation; 6 passes a continuation into
 * a suspending restart; 7 drives file search; 8 and 9 feed the terminal; the default updates
 * editor text. Deleting a connection writes the list straight to the store's preferences under a
 * lock, then reloads the profile manager's state.
 */
package app.assistant.actions

import androidx.lifecycle.viewModelScope
import app.agent.status.ProviderLocation
import serialization.connection.AgentConfig
import kotlinx.serialization.json.Json
import app.runtime.NetworkDiscovery
import app.settings3.FileNodeMapper
import app.terminal.TerminalInput
import app.ui.CodeViewerViewModel
import app.ui.DiscoveryRepository
import app.ui.FileBrowserViewModel
import app.ui.FolderSelectionState
import app.ui.RemoteConnectionViewModel
import app.ui.SelectFolderJob
import app.ui.StatusKind
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/** One-argument function references into the view models; [variant] selects the target. */
class RemoteHostActions(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val variant: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    /**
     * Any variant without its own branch reaches the default editor branch.
     */
    override fun invoke(argument: Any?): Any? {
        return when (variant) {
            0 -> {
                (receiver as WorkspaceViewModel).unpinFolder(argument as String)
                Unit
            }
            1 -> {
                val path = argument as String
                val viewModel = receiver as WorkspaceViewModel
                val folderSelection = viewModel.folderSelection
                // A path already being deleted is ignored, so repeated taps start no second job.
                if (!folderSelection.value.deleting.contains(path)) {
                    val target = viewModel.profileStore.selectedFlow.value
                    // Only a local runtime's workspace maps to a folder on this device
                    val file: File? = if (target?.location == ProviderLocation.LOCAL) {
                        val workspaceHostDir = viewModel.workspaceHostDir
                        if (FileNodeMapper.isWorkspacePath(path)) {
                            // Example: "/workspace/app/src" yields "app/src", which is resolved
                            // under workspaceHostDir. "/workspace" itself yields an empty string
                            // and therefore null, so only the pin is removed.
                            val relativePath = FileNodeMapper.normalizePath(path).removePrefix("/workspace").trimStart('/')
                            if (relativePath.length != 0) {
                                FileNodeMapper.resolveFile(workspaceHostDir, relativePath)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    if (file == null) {
                        // Without a local file, the folder is only unpinned and the state
                        // reloaded.
                        viewModel.unpinFolder(path)
                        viewModel.reloadState()
                    } else {
                        // The path joins the deleting set before the job starts, which keeps the
                        // guard above in force.
                        folderSelection.update { it.copy(deleting = it.deleting + path) }
                        viewModel.viewModelScope.launch(block = SelectFolderJob(viewModel, path, file))
                    }
                }
                Unit
            }
            2 -> {
                val path = argument as String
                val viewModel = receiver as WorkspaceViewModel
                // Removes the path from the failed set; an absent path leaves the set unchanged.
                viewModel.folderSelection.update { it.copy(failed = it.failed - path) }
                Unit
            }
            3 -> {
                val profileId = argument as String
                val viewModel = receiver as WorkspaceViewModel
                val manager = viewModel.profileStore
                // Whether the profile was selected is read before the write, because the write can
                // change the selected id.
                val wasSelected = (manager.store as AgentConfig).selectedConnectionId() == profileId
                val store = manager.store as AgentConfig
                // Locking on the store keeps this read, filter and write of the list from
                // interleaving with other code that locks on the same store.
                synchronized(store) {
                    val remaining = store.loadConnections().filter { it.id != profileId }
                    val editor = store.prefs.edit()
                    editor.putString(
                        "connections",
                        ConnectionJson.json.encodeToString(ListSerializer(ConnectionProfile.serializer()), remaining)
                    ).apply()
                    if (store.selectedConnectionId() == profileId) {
                        // If the deleted profile was selected, the first remaining profile becomes
                        // selected, or null when none remain.
                        store.prefs.edit().putString("selected_connection", remaining.firstOrNull()?.id).apply()
                    }
                }
                // The profile list reloads after the write. A deleted selected profile triggers
                // select with the new first id; otherwise the selection is re-resolved against the
                // new list.
                manager.profilesState.value = manager.loadProfiles()
                if (wasSelected) {
                    manager.select((manager.store as AgentConfig).loadConnections().firstOrNull()?.id)
                } else {
                    manager.selectionState.value = manager.resolveSelection(manager.profilesState.value)
                }
                Unit
            }
            4 -> {
                val folderName = argument as String
                val viewModel = receiver as WorkspaceViewModel
                // The child path is built from the folder browser's current path, not the file
                // browser's.
                viewModel.navigateTo(FileNodeMapper.childPath(viewModel.folderBrowser.value.currentPath, folderName))
                Unit
            }
            6 -> {
                val discovery = receiver as NetworkDiscovery
                // Runs the suspending restart on the caller's continuation
                @Suppress("UNCHECKED_CAST")
                discovery::restart.startCoroutineUninterceptedOrReturn(argument as Continuation<Any?>)
            }
            7 -> {
                val query = argument as String
                val viewModel = receiver as FileBrowserViewModel
                // searchQuery keeps the raw text, and only the trimmed text decides whether to
                // search. For "  foo " the query stays as typed and search receives "foo"; an
                // all-space query clears both match lists and isSearching.
                val trimmed = query.trim()
                viewModel.uiState.update {
                    it.copy(
                        searchQuery = query,
                        fileMatches = if (trimmed.length == 0) emptyList() else it.fileMatches,
                        contentMatches = if (trimmed.length == 0) emptyList() else it.contentMatches,
                        isSearching = trimmed.length > 0
                    )
                }
                if (trimmed.length != 0) {
                    viewModel.search(trimmed)
                }
                Unit
            }
            8 -> {
                val input = argument as String
                (receiver as DiscoveryRepository).terminalState.update { it.copy(currentInput = input) }
                Unit
            }
            9 -> {
                val input = argument as TerminalInput
                val terminal = receiver as DiscoveryRepository
                val current = synchronized(terminal.sessionLock) { terminal.session }
                // Keys are dropped unless the status is RUNNING and a session exists.
                val session = if (terminal.terminalState.value.status == StatusKind.RUNNING) current else null
                if (session != null) {
                    val terminalState = terminal.terminalState
                    val pending = terminalState.value.currentInput
                    // Send the typed line first, then the key itself
                    if (input.clearInput && pending.length > 0) {
                        session.write(pending)
                        terminalState.update { it.copy(currentInput = "") }
                    }
                    session.write(input.text)
                }
                Unit
            }
            else -> {
                val text = argument as String
                (receiver as CodeViewerViewModel).stateFlow.update {
                    // Text changes are kept only while editing and not saving.
                    if (it.isEditing && !it.isSaving) it.copy(editedText = text) else it
                }
                Unit
            }
        }
    }
}

/** The connection list is stored as the same JSON the connection store reads back. */
private object ConnectionJson {
    /**
     * ignoreUnknownKeys affects only decoding; the encoding done with this instance does not
     * depend on it.
     */
    val json = Json { ignoreUnknownKeys = true }
}
