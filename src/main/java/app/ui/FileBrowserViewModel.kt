package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.AssistantRepository
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.OpenCodeFileDiff
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeFileStatus
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The workspace detail screen: the folder being browsed, the search over the workspace and its
 * git state. Paths are the runtime's own; [currentPath] starts at the workspace folder.
 */
data class FileBrowserUiState(
    val workspacePath: String,
    val currentPath: String,
    val entries: List<OpenCodeFileNode> = emptyList(),
    val isLoadingEntries: Boolean = false,
    val searchQuery: String = "",
    val fileMatches: List<String> = emptyList(),
    val contentMatches: List<OpenCodeSearchMatch> = emptyList(),
    val isSearching: Boolean = false,
    val vcsInfo: OpenCodeVcsInfo? = null,
    val fileStatuses: List<OpenCodeFileStatus> = emptyList(),
    val diffs: List<OpenCodeFileDiff> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)

/** Browses, searches and shows the git state of one workspace through its runtime. */
class FileBrowserViewModel(
    val assistantRepository: AssistantRepository,
    workspace: WorkspaceRef,
) : ViewModel() {
    val uiState = MutableStateFlow(FileBrowserUiState(workspace.path, workspace.path))

    private var listJob: Job? = null
    private var searchJob: Job? = null

    init {
        openDirectory(workspace.path)
        refresh()
    }

    /** Lists the folder at the absolute [path]; a later call replaces a listing still running. */
    fun openDirectory(path: String) {
        uiState.update { it.copy(currentPath = path, isLoadingEntries = true, error = null) }
        listJob?.cancel()
        listJob = viewModelScope.launch {
            // The server lists paths relative to the workspace; its own folder is "".
            val workspacePath = uiState.value.workspacePath
            val relative = path.normalizePath().removePrefix(workspacePath.normalizePath()).trimStart('/')
            runCatching { assistantRepository.files(relative, workspacePath) }
                .onSuccess { entries ->
                    uiState.update {
                        if (it.currentPath == path) it.copy(entries = entries, isLoadingEntries = false) else it
                    }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    uiState.update {
                        it.copy(isLoadingEntries = false, error = error.describe("OpenCode workspace operation failed"))
                    }
                }
        }
    }

    /** Reloads the git branch, the changed files and their diffs. */
    fun refresh() {
        uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch { VcsInfoLoader2(this@FileBrowserViewModel).run() }
    }

    /** Searches file names and contents for the trimmed [query]; a blank query clears the results. */
    fun search(query: String) {
        val trimmed = query.trim()
        uiState.update {
            it.copy(
                searchQuery = query,
                fileMatches = if (trimmed.isEmpty()) emptyList() else it.fileMatches,
                contentMatches = if (trimmed.isEmpty()) emptyList() else it.contentMatches,
                isSearching = trimmed.isNotEmpty(),
            )
        }
        searchJob?.cancel()
        if (trimmed.isEmpty()) return
        searchJob = viewModelScope.launch {
            val directory = uiState.value.workspacePath
            val (files, contents) = coroutineScope {
                val files = async { FileSearchTask(this@FileBrowserViewModel, directory, trimmed).run() }
                val contents = async { runCatching { assistantRepository.searchText(trimmed, directory) } }
                files.await() to contents.await()
            }
            uiState.update {
                if (it.searchQuery.trim() != trimmed) it else it.copy(
                    fileMatches = files.getOrElse { emptyList() },
                    contentMatches = contents.getOrElse { emptyList() },
                    isSearching = false,
                    error = (files.exceptionOrNull() ?: contents.exceptionOrNull())
                        ?.describe("OpenCode workspace operation failed"),
                )
            }
        }
    }
}

/** Loads the git status of the files of [path]. */
class VcsStatusLoader(
    private val viewModel: FileBrowserViewModel,
    private val path: String,
) {
    suspend fun run(): Result<List<OpenCodeFileStatus>> =
        try {
            Result.success(viewModel.assistantRepository.vcsStatus(path))
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            Result.failure(throwable)
        }
}
