package app.ui

class DiffLoader(
    private val repository: ProviderAuthNotice,
    private val path: String,
) {
    suspend fun load(): Result<List<*>> {
        // Any thrown failure becomes Result.failure, so load never throws to its caller.
        val result = try {
            Result.success(repository.assistantRepository.vcsDiff(path, "git", null))
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
        return result
    }
}
