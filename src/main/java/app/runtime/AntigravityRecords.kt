package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The record's fields under the names the Antigravity backend reads them by. */
val AntigravitySessionRecord.id: String get() = appSessionId
val AntigravitySessionRecord.directory: String get() = workspace
val AntigravitySessionRecord.name: String? get() = title
val AntigravitySessionRecord.createdAtMs: Long get() = createdAt
val AntigravitySessionRecord.updatedAtMs: Long get() = updatedAt
val AntigravitySessionRecord.permissionModeName: String get() = permissionMode

/** The Antigravity conversation a new prompt continues. */
val AntigravitySessionRecord.prefix: String? get() = conversationId

fun AntigravitySessionRecord.toSession(): OpenCodeSession =
    OpenCodeSession(id = appSessionId, directory = workspace, title = title ?: "Antigravity",
        time = OpenCodeTime(created = createdAt, updated = updatedAt, archived = if (archived) updatedAt else null))

/** Tool outputs are kept to 4,000 characters; a message with nothing to cut is returned as is. */
fun OpenCodeMessage.truncateToolOutputs(): OpenCodeMessage {
    var changed = false
    val parts = parts.map { part ->
        val output = (part.state?.get("output") as? JsonPrimitive)?.contentOrNull
        if (part.type == "tool" && output != null && output.length > 4_000) {
            changed = true
            part.copy(state = part.state.orEmpty() + ("output" to JsonPrimitive(output.take(4_000))))
        } else {
            part
        }
    }
    return if (changed) copy(parts = parts) else this
}
