package app.pullrequest

import app.agent.status.ConnectionManager
import app.session4.RuntimeSessionRef
import app.session4.SessionSynchronizer
import app.session4.fetchPullRequestStatus
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.PullRequestRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Looks through the drawer's sessions for the pull request each one names last ([pullRequests], by
 * session id) and has [statuses] fetch the state of one it has not seen. A new search replaces the
 * running [job].
 */
class SessionPullRequestDiscovery(
    val scope: CoroutineScope,
    private val connections: () -> ConnectionManager,
    private val statuses: PullRequestStatusRepository,
) : SessionSynchronizer {
    @Volatile
    var job: Job? = null

    val pullRequests = MutableStateFlow<Map<String, PullRequestRef>>(emptyMap())

    /** The session open in the chat ([key]) is skipped: the chat follows its own pull requests. */
    override suspend fun syncSession(session: RuntimeSessionRef, key: String) {
        val id = session.session.id
        if (id == key) return
        val client = connections().findConnection(session.runtimeId) ?: return
        val messages = runCatching { client.messages(id) }.getOrNull() ?: return
        val ref = messages.asReversed().firstNotNullOfOrNull { message -> message.parts.asReversed().firstNotNullOfOrNull(::pullRequestIn) } ?: return
        pullRequests.update { it + (id to ref) }
        if (ref.key !in statuses.statuses.value && statuses.pending.add(ref.key)) {
            runCatching { statuses.fetchPullRequestStatus(ref) }
        }
    }

    /** A GitHub pull request link in a text part or a tool's output. */
    private fun pullRequestIn(part: OpenCodePart): PullRequestRef? {
        val text = part.text ?: part.state?.get("output")?.toString() ?: return null
        val match = PULL_URL.findAll(text).lastOrNull() ?: return null
        return PullRequestRef(match.groupValues[1], match.groupValues[2], match.groupValues[3].toInt())
    }

    private companion object {
        val PULL_URL = Regex("""https://github\.com/([\w.-]+)/([\w.-]+)/pull/(\d+)""")
    }
}
