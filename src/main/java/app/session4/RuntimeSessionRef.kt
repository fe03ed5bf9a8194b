package app.session4

import app.agent.status.AgentId
import com.dalvaro.andcode.core.api.OpenCodeSession

/**
 * runtimeId selects the matching SessionClient; agent may be null.
 */
data class RuntimeSessionRef(
    val runtimeId: String,
    val agent: AgentId?,
    @JvmField val session: OpenCodeSession,
) {
    /** The connection the session belongs to, as the drawer groups and keys its sessions. */
    val workspaceId: String get() = runtimeId
}
