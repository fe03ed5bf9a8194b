/*
 * Searches the directory for files matching the pattern and wraps the outcome in a Result.
 */
package app.ui

class FileSearchTask(
    private val viewModel: FileBrowserViewModel,
    private val directory: String,
    private val pattern: String
) {
    suspend fun run() = runCatching {
        viewModel.assistantRepository.findFiles(pattern, directory, false, "file", 100)
    }
}
