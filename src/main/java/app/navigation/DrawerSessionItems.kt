package app.navigation

import app.filetype.FileStatus
import app.session4.RuntimeSessionRef
import com.dalvaro.andcode.core.api.PullRequestStatus

/**
 * The drawer's recent sessions: the top-level sessions of every runtime, pinned ones first, then
 * the most recently updated. A running session shows as running; one waiting for a permission as
 * waiting for it; the rest as idle.
 */
internal fun buildSessionItems(
    sessions: List<RuntimeSessionRef>,
    running: Set<String>,
    unread: Set<String>,
    pinned: Set<String>,
    attention: Set<String>,
    pullRequests: Map<String, PullRequestStatus>,
    formatTime: (Long) -> String,
): List<DrawerRecentSession> = sessions
    .filter { it.session.parentId == null && it.session.time.archived == null }
    .sortedWith(compareBy<RuntimeSessionRef> { it.session.id !in pinned }.thenByDescending { it.session.time.updated ?: it.session.time.created })
    .map { ref ->
        val session = ref.session
        val status = when {
            session.id in attention -> FileStatus.PERMISSION
            session.id in running -> FileStatus.RUNNING
            else -> FileStatus.IDLE
        }
        DrawerRecentSession(
            id = session.id,
            title = session.title.ifBlank { session.slug ?: session.id.take(8) },
            relativeTime = formatTime(session.time.updated ?: session.time.created),
            directory = session.directory,
            isActive = session.id in running,
            hasUnread = session.id in unread,
            status = status,
            hasAttention = session.id in attention,
            runtimeId = ref.runtimeId,
            agent = ref.agent,
            pullRequest = pullRequests[session.id],
            isPinned = session.id in pinned,
        )
    }
