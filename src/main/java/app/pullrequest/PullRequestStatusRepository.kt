package app.pullrequest

import com.dalvaro.andcode.core.api.GitHubApiClient
import com.dalvaro.andcode.core.api.PullRequestStatus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The state of the pull requests that sessions mention, by [PullRequestStatus.ref] key, as GitHub
 * last reported it. [refresh] asks again for the ones given; answers land in [statuses].
 */
class PullRequestStatusRepository(
    val api: GitHubApiClient,
    private val scope: CoroutineScope,
    val currentTimeMillis: () -> Long = System::currentTimeMillis,
) {
    val statuses = MutableStateFlow<Map<String, PullRequestStatus>>(emptyMap())
    val statusFlow: MutableStateFlow<Map<String, PullRequestStatus>> get() = statuses
    fun statuses(): StateFlow<Map<String, PullRequestStatus>> = statuses

    /** When each key was last asked for. */
    val statusTimes = ConcurrentHashMap<String, Long>()

    /** Keys asked for and not answered yet; a key is not asked for twice at once. */
    val pending: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** A failed or unknown answer keeps the status it had. */
    fun refresh(known: List<PullRequestStatus>) {
        for (status in known) {
            val key = status.ref.key
            if (!pending.add(key)) continue
            scope.launch {
                try {
                    api.getPullRequest(status.ref)?.let { fresh -> statuses.update { it + (key to fresh) } }
                } catch (e: Exception) {
                    // Offline or rate limited: try again on the next refresh.
                } finally {
                    statusTimes[key] = currentTimeMillis()
                    pending.remove(key)
                }
            }
        }
    }

    companion object {
        /** Held while the statuses are replaced as a whole. */
        val lock = Any()
    }
}
