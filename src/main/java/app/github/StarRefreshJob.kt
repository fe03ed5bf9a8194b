package app.github

import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The coroutine launched by [GitHubStarRepository.refresh]: one fetch through the client,
 * a cache write, a state emit, and the once-only thank-you flip.
 */
internal class StarRefreshJob(
    private val repository: GitHubStarRepository,
    private val hasToken: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Only the fetch runs on the IO dispatcher; the cache writes and state updates resume on
        // the launching scope.
        val result = withContext(Dispatchers.IO) { repository.client.fetch() }
        val stargazers = result.stargazersCount
        val starred = result.starred
        val checkedAt = repository.clock()
        val prefs = repository.prefs
        // The count and its timestamp are written only when the fetch returned a count, so a
        // failed fetch leaves the previous freshness window in place.
        if (stargazers != null) {
            prefs.prefs.edit { putInt("github_star_count_cache", stargazers) }
            prefs.prefs.edit { putLong("github_star_count_checked_at", checkedAt) }
        }
        // Starred status is cached only with a token, so a tokenless run never overwrites it.
        if (hasToken && starred != null) {
            prefs.prefs.edit { putBoolean("github_starred_cache", starred) }
            prefs.prefs.edit { putLong("github_star_status_checked_at", checkedAt) }
        }
        // Values the fetch did not return fall back to the cached ones.
        val merged = GitHubStarSnapshot(
            stargazersCount = stargazers ?: prefs.cachedStarCount(),
            starred = if (hasToken) starred ?: prefs.cachedStarred() else null,
        )
        repository.countState.value = GitHubStarSnapshot(merged.stargazersCount, merged.starred)
        // A pending check that confirms a star raises the thank-you flag, unless it was already shown.
        if (repository.refreshing.get() && starred != null) {
            // Cleared only on a definite answer. A null status keeps the check pending for a later
            // run, and one pending check raises the thank-you at most once.
            repository.refreshing.set(false)
            val alreadyThanked = prefs.prefs.getBoolean("github_star_thank_you_shown", false)
            if (starred && !alreadyThanked) {
                repository.thankYouState.value = true
            }
        }
    }
}
