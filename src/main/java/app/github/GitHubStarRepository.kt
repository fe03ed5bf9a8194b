package app.github

import serialization.connection.AgentConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Process-wide GitHub star state. Cached values are published right away;
 * [refresh] updates them in the background, one guarded coroutine at a time.
 * The launched run lives in [StarRefreshJob].
 */
class GitHubStarRepository internal constructor(
    internal val prefs: AgentConfig,
    internal val client: GitHubStarClient,
    private val scope: CoroutineScope,
    internal val clock: () -> Long = CurrentTimeSource,
) {
    // initial value read synchronously from the cache
    internal val countState = MutableStateFlow(
        GitHubStarSnapshot(prefs.cachedStarCount(), prefs.cachedStarred()),
    )
    val countFlow: StateFlow<GitHubStarSnapshot> = countState.asStateFlow()
    val statusState = MutableStateFlow(false)
    val statusFlow: StateFlow<Boolean> = statusState.asStateFlow()
    val thankYouState = MutableStateFlow(false)
    val thankYouFlow: StateFlow<Boolean> = thankYouState.asStateFlow()

    private var job: Job? = null
    /**
     * Set when the repository page is opened; the refresh job clears it once a status comes back.
     */
    internal val refreshing = AtomicBoolean(false)

    /**
     * force cancels any running job and ignores freshness. Otherwise a still-active job makes this
     * call a no-op.
     */
    fun refresh(force: Boolean) {
        if (force) {
            job?.cancel()
        } else if (job?.isActive == true) {
            return
        }
        // A checked-at of 0 counts as never checked. Example: count checked at 1_000 is still
        // fresh at 21_600_999 but stale at 21_601_000.
        val nowMillis = clock()
        val prefs = prefs
        val preferences = prefs.prefs
        // the star count stays fresh for six hours
        val countFresh = prefs.cachedStarCount() != null &&
            preferences.getLong("github_star_count_checked_at", 0L) > 0L &&
            nowMillis - preferences.getLong("github_star_count_checked_at", 0L) < 21_600_000L
        val hasToken = !prefs.gitHubToken().isNullOrBlank()
        // without a token there is no status to check; with one it stays fresh for fifteen minutes
        val statusFresh = !hasToken || (
            prefs.cachedStarred() != null &&
                preferences.getLong("github_star_status_checked_at", 0L) > 0L &&
                nowMillis - preferences.getLong("github_star_status_checked_at", 0L) < 900_000L
            )
        // When everything is fresh, cached values are republished without a fetch, and starred is
        // dropped when there is no token.
        if (!force && countFresh && statusFresh) {
            countState.value = GitHubStarSnapshot(prefs.cachedStarCount(), if (hasToken) prefs.cachedStarred() else null)
            return
        }
        // Without a token, starred is published as null at once instead of waiting for the fetch.
        // With a stale status, the cached value shows meanwhile.
        if (!hasToken || !statusFresh) {
            countState.value = GitHubStarSnapshot(
                countState.value.stargazersCount,
                if (hasToken) prefs.cachedStarred() else null,
            )
        }
        // A forced call replaces the job reference after cancelling the old one, so only the
        // newest job is tracked.
        job = scope.launch(
            block = StarRefreshJob(this, hasToken),
        )
    }
}
