/*
 * Value snapshot grouping session ids by status, with pending permission requests, the activity
 * log and an optional stream error.
 */
package app.session4

import com.dalvaro.andcode.core.api.PermissionRequest

data class RuntimeActivityState(
    val activeSessionIds: Set<String>,
    val completedSessionIds: Set<String>,
    val settledSessionIds: Set<String>,
    val mutedSessionIds: Set<String>,
    val permissions: List<PermissionRequest>,
    val activityLog: List<RuntimeEventLog>,
    val streamError: String?
)
