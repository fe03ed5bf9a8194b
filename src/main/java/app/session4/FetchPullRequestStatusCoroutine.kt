/*
 * Fetches one pull request's status and stamps the time for its key. It clears the key's pending
 * mark whether the call succeeds or fails, then publishes any non-null status.
 */
package app.session4

import com.dalvaro.andcode.core.api.PullRequestRef
import kotlinx.coroutines.flow.update

suspend fun PullRequestStatusCache.fetchPullRequestStatus(ref: PullRequestRef) {
    runCatching { api.getPullRequest(ref) }
        .onSuccess { status ->
            statusTimes[ref.key] = currentTimeMillis()
            pending.remove(ref.key)
            if (status != null) {
                statusFlow.update { current -> current + (ref.key to status) }
            }
        }
        .onFailure { error ->
            statusTimes[ref.key] = currentTimeMillis()
            pending.remove(ref.key)
            // The bookkeeping runs first, and the error still reaches the caller.
            throw error
        }
}
