package app.session4

/**
 * A null streamError means no stream error is reported.
 */
data class RuntimeActivityState(
    val activeSessionIds: Set<String>,
    val completedSessionIds: Set<String>,
    val settledSessionIds: Set<String>,
    val mutedSessionIds: Set<String>,
    val permissions: List<OpenCodePermissionRequest>,
    val logs: List<RuntimeActivityEntry>,
    val streamError: String?
)
