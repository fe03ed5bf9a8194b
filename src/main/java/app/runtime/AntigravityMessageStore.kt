package app.runtime

import android.util.Log
import com.dalvaro.andcode.core.api.OpenCodeMessage
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

/**
 * The turns of every Antigravity session, kept in a single file and read back whole when the
 * store is created.
 */
internal class AntigravityMessageStore(
    private val file: File,
    private val json: Json
) {

    /**
     * Keyed by session id, each list in the order turns arrived.
     */
    private val messagesBySession = mutableMapOf<String, MutableList<OpenCodeMessage>>()

    /** The messages of each session; changes made here are written by the next [flush] once [dirty] is set. */
    val conversations: MutableMap<String, MutableList<OpenCodeMessage>> get() = messagesBySession

    /**
     * Set when the file could not be read. The first write then moves it aside instead of
     * writing over it.
     */
    private var unreadable = false

    /** Whether anything has gone in since the last write. */
    var dirty = false

    init {
        if (file.exists()) {
            val loaded =
                runCatching {
                    file.inputStream().buffered().use {
                        json.decodeFromStream<Map<String, List<OpenCodeMessage>>>(it)
                    }
                }.mapCatching { any ->
                    for ((session, list) in any) {
                        messagesBySession[session] = list.map {
                            // A different instance means output was shortened, so the file needs
                            // rewriting.
                            it.truncateToolOutputs().also { out ->
                                if (out !== it) {
                                    dirty = true
                                }
                            }
                        }.toMutableList()
                    }
                }

            loaded.onFailure {
                Log.w("AntigravityMessageStore", "Could not read the Antigravity history", it)
            }

            // A failure partway through filling the map still marks the file unreadable, keeping
            // the sessions already filled.
            unreadable = loaded.exceptionOrNull() != null
        }

        // Write back at once when loading shortened any message.
        if (dirty && !unreadable) flush()
    }

    @Synchronized
    fun messages(sessionId: String): List<OpenCodeMessage> = messagesBySession[sessionId].orEmpty().toList()

    @Synchronized
    fun append(sessionId: String, message: OpenCodeMessage) {
        messagesBySession.getOrPut(sessionId) { mutableListOf() } += message.truncateToolOutputs()
        dirty = true
    }

    @Synchronized
    fun flush() {
        if (!dirty) return
        try {
            file.parentFile?.mkdirs()
            if (unreadable) {
                if (file.exists()) {
                    val missed = File(file.parentFile, "${file.name}.unreadable")
                    // Only the most recent unreadable copy is kept.
                    if (missed.exists()) missed.delete()
                    // On failure the catch logs it, and both flags stay set so the next flush
                    // tries again without overwriting.
                    check(file.renameTo(missed)) { "Cannot preserve unreadable ${file.name}" }
                }
                unreadable = false
            }
            // Writing beside the file and renaming over it leaves the old file whole if encoding
            // fails.
            val next = File(file.parentFile, ".${file.name}.tmp")
            next.outputStream().buffered().use {
                json.encodeToStream(
                    MapSerializer(String.serializer(), ListSerializer(OpenCodeMessage.serializer())),
                    messagesBySession.mapValues { (_, v) -> v.toList() },
                    it
                )
            }
            if (!next.renameTo(file)) {
                next.delete()
                error("Could not replace ${file.name}")
            }
            // Cleared only after success; errors are logged, never thrown.
            dirty = false
        } catch (throwable: Throwable) {
            Log.w("AntigravityMessageStore", "Could not write the Antigravity history", throwable)
        }
    }
}
