package app.session

import app.runtime.truncateToolOutputs
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * Persists [OpenCodeMessage]s keyed by session ID as a single JSON file.
 */
class SessionStore(
    private val storageFile: File,
    private val json: Json,
) {
    private val sessions = mutableMapOf<String, MutableList<OpenCodeMessage>>()
    private var dirty = false

    /**
     * A missing or unreadable file is ignored, so the store starts empty.
     */
    init {
        (kotlin.runCatching {
            storageFile.inputStream().buffered().use { input ->
                json.decodeFromStream<Map<String, List<OpenCodeMessage>>>(input)
            }
        }.getOrNull())?.let { data ->
            for ((sessionId, messages) in data) {
                // Truncate any large tool outputs in previously persisted messages
                val sanitized = messages.map { msg ->
                    val trimmed = msg.truncateToolOutputs()
                    // A message that comes back as a different instance counts as trimmed. The
                    // cleaned form is then written back once at the end of init.
                    if (trimmed !== msg) dirty = true
                    trimmed
                }
                sessions[sessionId] = sanitized.toMutableList()
            }
        }
        if (dirty) save()
    }

    /** Return all stored messages for the given [sessionId]. */
    @Synchronized
    fun getMessages(sessionId: String): List<OpenCodeMessage> {
        // Callers get a copy, so later puts never change a list already returned.
        return sessions[sessionId]?.toList() ?: emptyList()
    }

    /**
     * Save [message] for [sessionId].
     * If a message with the same [OpenCodeMessage.id] already exists it is replaced.
     */
    @Synchronized
    fun putMessage(sessionId: String, message: OpenCodeMessage) {
        // Truncate large tool outputs
        val trimmed = message.truncateToolOutputs()
        val list = sessions.getOrPut(sessionId) { mutableListOf() }
        // Replacing by id keeps the message's original position. Nothing is written here; changes
        // reach disk on the next save().
        val idx = list.indexOfFirst { it.info.id == trimmed.info.id }
        if (idx >= 0) {
            list[idx] = trimmed
        } else {
            list += trimmed
        }
        dirty = true
    }

    /** Remove all stored messages for the given [sessionId]. */
    @Synchronized
    fun removeSession(sessionId: String) {
        if (sessions.remove(sessionId) != null) {
            dirty = true
        }
        // save() also runs when nothing was removed, so edits from earlier putMessage calls get
        // flushed too.
        save()
    }

    /**
     * Flush pending changes to disk through a temporary file.
     */
    @Synchronized
    fun save() {
        if (!dirty) return
        try {
            storageFile.parentFile?.mkdirs()
            // Writing to a side file and renaming it means a failed write leaves the previous file
            // intact.
            val tmp = File(storageFile.parentFile, "${storageFile.name}.tmp")
            tmp.outputStream().buffered().use { output ->
                json.encodeToStream(sessions.mapValues { it.value.toList() }, output)
            }
            if (!tmp.renameTo(storageFile)) {
                tmp.delete()
                error("Could not replace ${storageFile.name}")
            }
            // Any failure is swallowed and dirty stays true, so the next save() tries again.
            dirty = false
        } catch (_: Throwable) {
        }
    }

    /**
     * Mark all tool parts that are still "running" or "pending" for the given [sessionId]
     * with status "error" and the given [reason]. Returns the updated in-memory list.
     */
    @Synchronized
    fun markToolErrors(sessionId: String, reason: String): List<OpenCodeMessage> {
        val existing = sessions[sessionId] ?: emptyList<OpenCodeMessage>()
        val updated = existing.map { msg ->
            val newParts = msg.parts.map { part ->
                val status = part.state?.get("status")?.jsonPrimitive?.contentOrNull
                // A part with no state has a null status and is left unchanged.
                if (part.type == "tool" && status in setOf("running", "pending")) {
                    part.copy(
                        state = (part.state ?: emptyMap()) + mapOf(
                            "status" to JsonPrimitive("error"),
                            "error" to JsonPrimitive(reason)
                        )
                    )
                } else {
                    part
                }
            }
            msg.copy(parts = newParts)
        }
        // An unknown session or one with no running or pending tools compares equal, so nothing is
        // stored or written.
        if (updated != existing) {
            sessions[sessionId] = updated.toMutableList()
            dirty = true
            save()
        }
        return updated.toList()
    }
}
