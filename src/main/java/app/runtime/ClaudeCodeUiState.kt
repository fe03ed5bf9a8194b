/*
 * Holds an immutable Claude Code screen state covering install, version, auth, account, permission
 * mode, system-prompt choices and rate limit.
 */
package app.runtime

import app.agent.status.SubscriptionRateLimit

/**
 * A session mapped to null resolves to null rather than the global id, because containsKey is
 * checked instead of the value.
 */
data class ClaudeCodeUiState(
    val installed: Boolean = false,
    val version: String? = null,
    val install: InstallState = IdleStatus,
    val lastUpdate: ServerDescribable? = null,
    val auth: BrowserLoginPending = LoggedOut,
    val signedInAccount: String? = null,
    val permissionMode: ClaudeDefaults = ClaudeDefaults.DEFAULT,
    val systemPromptPresets: List<String> = emptyList(),
    val systemPromptId: String? = null,
    val sessionSystemPromptIds: Map<String, String?> = emptyMap(),
    val rateLimit: SubscriptionRateLimit? = null,
) {
    // A per-session entry takes precedence over the global systemPromptId.
    fun resolveSystemPromptId(sessionId: String?): String? =
        if (sessionId != null && sessionSystemPromptIds.containsKey(sessionId)) sessionSystemPromptIds[sessionId]
        else systemPromptId
}
