/*
 * Refreshes version-control info, file statuses and diffs for the current workspace path in a
 * single state update.
 */
package app.ui

import kotlinx.coroutines.flow.update

class VcsInfoLoader2(private val viewModel: FileBrowserViewModel) {
    suspend fun run() {
        val path = viewModel.uiState.value.workspacePath
        val (vcsInfo, statuses, diffs) = FetchWorkspaceData(viewModel, path).fetch()
        // Only the first failure is reported, checked in the order info, statuses, diffs; the
        // parts that succeeded are still applied.
        val firstError = vcsInfo.exceptionOrNull() ?: statuses.exceptionOrNull() ?: diffs.exceptionOrNull()
        viewModel.uiState.update { current ->
            // A workspace that is not a git repository is not reported as an error
            val effectiveError = firstError?.takeUnless { error ->
                val normalized = error.message.orEmpty().lowercase()
                normalized.contains("not a git repository")
            }
            // Failed parts fall back to null or empty lists, so a failed diff load leaves diffs
            // empty while statuses still show.
            current.copy(
                isLoading = false,
                vcsInfo = vcsInfo.getOrNull(),
                fileStatuses = statuses.getOrElse { emptyList() },
                diffs = diffs.getOrElse { emptyList() },
                error = effectiveError?.describe("OpenCode workspace operation failed"),
            )
        }
    }
}
