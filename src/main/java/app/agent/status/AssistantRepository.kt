package app.agent.status

import com.dalvaro.andcode.core.api.OpenCodeApi

/**
 * What the app asks of any agent backend: the OpenCode operations, whichever runtime answers
 * them (an OpenCode server, or Claude Code, Codex or Antigravity on the device).
 */
interface AssistantRepository : OpenCodeApi {
    /** Answers a permission request; true when the backend applied the answer. */
    suspend fun replyPermission(sessionId: String, requestId: String, response: PermissionMode, remember: Boolean): Boolean

    /** The server's word for the answer ("once", "always", "reject") goes through [replyPermission]. */
    override suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean): Boolean =
        replyPermission(sessionId, permissionId, PermissionMode.entries.first { it.value == response }, remember)
}
