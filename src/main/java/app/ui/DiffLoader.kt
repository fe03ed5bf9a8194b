/*
 * Loads the git diff for one path through the view model's assistant repository, turning any
 * thrown error into a failed Result.
 */
package app.ui

import com.dalvaro.andcode.core.api.OpenCodeFileDiff

class DiffLoader(
    private val repository: FileBrowserViewModel,
    private val path: String,
) {
    suspend fun load(): Result<List<OpenCodeFileDiff>> {
        val result = try {
            Result.success(repository.assistantRepository.vcsDiff(path, "git", null))
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
        return result
    }
}
