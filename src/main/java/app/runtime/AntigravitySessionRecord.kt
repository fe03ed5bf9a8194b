/*
 * Serializable record of one session: workspace, optional conversation id, last step, timestamps,
 * model and variant, permission mode, title and archived flag.
 */
package app.runtime

import kotlinx.serialization.Serializable

/**
 * updatedAt defaults to createdAt, and createdAt defaults to the clock at construction, so a new
 * record starts with both times equal.
 */
@Serializable
data class AntigravitySessionRecord(
    val appSessionId: String,
    val conversationId: String? = null,
    val workspace: String,
    val lastStep: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = createdAt,
    val model: String? = null,
    val variant: String? = null,
    val permissionMode: String = AgentMode.DEFAULT.name,
    val title: String? = null,
    val archived: Boolean = false,
)

/** The session manager keeps Antigravity sessions as these records. */
typealias SessionRecord = AntigravitySessionRecord
