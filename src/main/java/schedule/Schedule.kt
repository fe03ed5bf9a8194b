package schedule

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * A prompt sent to an agent runtime at set times: once at [oneTimeAt] (epoch millis) or
 * whenever the five-field [cron] expression matches. Each run opens a new session in
 * [directory] on the runtime [runtimeId].
 */
@Serializable
data class Schedule(
    @JvmField val id: String = UUID.randomUUID().toString(),
    @JvmField val name: String = "",
    @JvmField val prompt: String = "",
    val runtimeId: String? = null,
    val directory: String? = null,
    val providerId: String? = null,
    val modelId: String? = null,
    val variant: String? = null,
    val agent: String? = null,
    val oneTimeAt: Long? = null,
    val cron: String? = null,
    val enabled: Boolean = true,
    /** Permission requests of a run are answered "once" without asking. */
    val autoApprove: Boolean = false,
    @JvmField val updatedAt: Long = System.currentTimeMillis(),
) {
    /** The name, or the first line of the prompt for an unnamed schedule. */
    fun displayName(): String = name.ifBlank { prompt.lineSequence().first().take(40) }
}
