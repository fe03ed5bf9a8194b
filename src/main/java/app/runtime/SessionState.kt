package app.runtime

import kotlinx.serialization.json.Json as JsonFormat
import java.util.LinkedHashMap
import java.util.UUID

class SessionState(
    val json: JsonFormat,
    val sessionId: String,
) {
    var conversationId: String? = null
    var model: String? = null
    val buffer = StringBuilder()
    /**
     * LinkedHashMap keeps insertion order, so tool calls iterate in the order they were first
     * added.
     */
    val toolCalls = LinkedHashMap<String, AntigravityToolCall>()

    // Assigns an "agy-" prefixed random id on first use and reuses it afterwards.
    fun getOrCreateConversationId(): String =
        conversationId ?: ("agy-" + UUID.randomUUID()).also { conversationId = it }
}
