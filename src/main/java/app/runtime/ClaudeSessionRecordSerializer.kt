/*
 * Serializable record pairing a session with its permission mode, model, effort, archived flag and
 * prompt id.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from the encoded data decode to these defaults.
 */
@Serializable @SerialName("com.example.andcode.runtime.local.ClaudeSessionRecord") private data class ClaudeSessionRecord(
    val session: OpenCodeSession,
    val permissionMode: String = ClaudeDefaults.defaultPermissionMode.value,
    val model: String = "sonnet",
    val effort: String? = null,
    val archived: Boolean = false,
    val promptId: String? = null,
)
