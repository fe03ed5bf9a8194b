/*
 * Immutable value bundling one session's display text, flags, status, agent and pull request
 * state. Only hasAttention has a default, so every other field must be supplied.
 */
package app.navigation

import app.agent.status.AgentId
import app.filetype.FileStatus
import com.dalvaro.andcode.core.api.PullRequestStatus

internal data class DrawerRecentSession(
    val id: String,
    val title: String,
    val relativeTime: String,
    val directory: String?,
    val isActive: Boolean,
    val hasUnread: Boolean,
    val status: FileStatus,
    val hasAttention: Boolean = false,
    val runtimeId: String?,
    val agent: AgentId?,
    val pullRequest: PullRequestStatus?,
    val isPinned: Boolean,
)
