/*
 * Deletes one agent session: stops it, drops its record and, under the message store's lock, its
 * conversation, marking the store dirty only if one was removed. The attachment folder, named
 * after the id with other characters than letters, digits, dot, underscore and hyphen turned into
 * underscores, is deleted before records are saved and messages flushed; returns whether a record
 * existed.
 */
package app.runtime

import java.io.File
import java.util.regex.Pattern

class SessionRemovalJob(
    private val backend: AntigravityBackend,
    private val agentSessionId: String,
) {
    operator fun invoke(): Boolean {
        backend.store.stopSession(agentSessionId)
        val existed = backend.store.records.remove(agentSessionId) != null
        val messageStore = backend.store.messageStore
        synchronized(messageStore) {
            if (messageStore.conversations.remove(agentSessionId) != null) {
                messageStore.dirty = true
            }
        }
        val safeSessionId = Pattern.compile("[^A-Za-z0-9._-]").matcher(agentSessionId).replaceAll("_")
        File(backend.store.dataDir, "workspace/.andcode-attachments/$safeSessionId").deleteRecursively()
        backend.store.saveRecords()
        backend.store.messageStore.flush()
        return existed
    }
}
