package app.pullrequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Runs the search of the sessions for pull requests; a new search replaces the running [job]. */
class SessionPullRequestDiscovery(val scope: CoroutineScope) {
    @Volatile
    var job: Job? = null
}
