/*
 * Serializable record pairing an OpenCodeSession with its per-session settings; omitted fields
 * decode to defaults, such as model "sonnet".
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.serialization.Serializable

@Serializable
data class ClaudeSessionRecord(
    val session: OpenCodeSession,
    val permissionMode: String = ClaudeDefaults.DEFAULT.value,
    val model: String = "sonnet",
    val effort: String? = null,
    val archived: Boolean = false,
    val promptId: String? = null
)
