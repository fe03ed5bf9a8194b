/*
 * Loads version-control info, file statuses and diffs for one path concurrently and returns the
 * three outcomes together.
 */
package app.ui

import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.OpenCodeFileDiff
import com.dalvaro.andcode.core.api.OpenCodeFileStatus
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class FetchWorkspaceData(
    private val viewModel: FileBrowserViewModel,
    private val path: String
) {
    suspend fun fetch(): Triple<Result<OpenCodeVcsInfo?>, Result<List<OpenCodeFileStatus>>, Result<List<OpenCodeFileDiff>>> = coroutineScope {
        val vcsInfo = async { VcsInfoLoader(viewModel, path).load() }
        val status = async { VcsStatusLoader(viewModel, path).run() }
        val diff = async { DiffLoader(viewModel, path).load() }
        // Awaiting in this order does not make the work sequential, since all three loads were
        // started before the first await.
        Triple(vcsInfo.await(), status.await(), diff.await())
    }
}
