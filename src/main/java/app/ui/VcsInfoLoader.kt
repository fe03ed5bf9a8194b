/*
 * Fetches VCS info for one path from the view model's assistant repository, returning a nullable
 * value or any thrown error as a failed Result.
 */
package app.ui

import com.dalvaro.andcode.core.api.OpenCodeVcsInfo

class VcsInfoLoader(
    private val repository: FileBrowserViewModel,
    private val path: String,
) {
    suspend fun load(): Result<OpenCodeVcsInfo?> {
        val result = try {
            Result.success(repository.assistantRepository.vcsInfo(path))
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
        return result
    }
}
