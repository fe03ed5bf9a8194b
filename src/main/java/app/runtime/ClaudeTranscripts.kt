package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageError
import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import java.io.File

/**
 * The messages of each Claude Code session as the app shows them, kept in memory and in
 * `<directory>/<session>.json` so they survive restarts.
 */
class ClaudeTranscripts(private val directory: File) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val sessions = HashMap<String, MutableList<OpenCodeMessage>>()

    @Synchronized
    fun messages(sessionId: String): List<OpenCodeMessage> = load(sessionId).toList()

    /** Adds [message] or replaces the one with its id. */
    @Synchronized
    fun upsert(sessionId: String, message: OpenCodeMessage) {
        val list = load(sessionId)
        val index = list.indexOfFirst { it.info.id == message.info.id }
        if (index >= 0) list[index] = message else list.add(message)
        save(sessionId)
    }

    @Synchronized
    fun message(sessionId: String, messageId: String): OpenCodeMessage? = load(sessionId).firstOrNull { it.info.id == messageId }

    /** Replaces the part with [part]'s id in its message, or appends it. */
    @Synchronized
    fun upsertPart(sessionId: String, messageId: String, part: OpenCodePart): OpenCodeMessage? {
        val message = message(sessionId, messageId) ?: return null
        val parts = message.parts.toMutableList()
        val index = parts.indexOfFirst { it.id == part.id }
        if (index >= 0) parts[index] = part else parts.add(part)
        val updated = message.copy(parts = parts)
        upsert(sessionId, updated)
        return updated
    }

    /** The tool part whose call id is [callId], with the message that holds it. */
    @Synchronized
    fun toolPart(sessionId: String, callId: String): Pair<String, OpenCodePart>? {
        for (message in load(sessionId).asReversed()) {
            val part = message.parts.firstOrNull { it.type == "tool" && it.callId == callId } ?: continue
            return message.info.id to part
        }
        return null
    }

    /**
     * Ends every tool still pending or running with [error] and returns the transcript; used once
     * the session's process is gone.
     */
    @Synchronized
    fun closeWithError(sessionId: String, error: String): List<OpenCodeMessage> {
        val list = load(sessionId)
        var changed = false
        list.replaceAll { message ->
            val parts = message.parts.map { part ->
                val status = (part.state?.get("status") as? JsonPrimitive)?.content
                if (part.type == "tool" && (status == "running" || status == "pending")) {
                    changed = true
                    part.copy(state = part.state.orEmpty() + mapOf<String, JsonElement>("status" to JsonPrimitive("error"), "error" to JsonPrimitive(error)))
                } else {
                    part
                }
            }
            message.copy(parts = parts)
        }
        if (changed) save(sessionId)
        return list.toList()
    }

    /** Marks the last assistant message as failed with [message]. */
    @Synchronized
    fun fail(sessionId: String, message: String) {
        val list = load(sessionId)
        val index = list.indexOfLast { it.info.role == "assistant" }
        if (index < 0) return
        val current = list[index]
        list[index] = current.copy(info = current.info.copy(error = OpenCodeMessageError("UnknownError", mapOf("message" to JsonPrimitive(message)))))
        save(sessionId)
    }

    @Synchronized
    fun delete(sessionId: String) {
        sessions.remove(sessionId)
        File(directory, "$sessionId.json").delete()
    }

    private fun load(sessionId: String): MutableList<OpenCodeMessage> =
        sessions.getOrPut(sessionId) {
            runCatching {
                json.decodeFromString(ListSerializer(OpenCodeMessage.serializer()), File(directory, "$sessionId.json").readText())
            }.getOrElse {
                File(directory, "$sessionId.json").keepAsideAsUnreadable()
                null
            }.orEmpty().toMutableList()
        }

    private fun save(sessionId: String) {
        runCatching {
            directory.mkdirs()
            File(directory, "$sessionId.json").writeText(json.encodeToString(ListSerializer(OpenCodeMessage.serializer()), sessions[sessionId].orEmpty()))
        }
    }
}
