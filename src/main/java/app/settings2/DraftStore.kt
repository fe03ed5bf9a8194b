/*
 * Keeps one JSON-encoded Draft per session in a private SharedPreferences file, under the key
 * "draft_" followed by the session id. Both methods synchronize on the store instance.
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences
import com.dalvaro.andcode.data.settings.Draft
import kotlinx.serialization.json.Json

class DraftStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("opencode_android_drafts", Context.MODE_PRIVATE)
    val json = Json { ignoreUnknownKeys = true }

    @Synchronized
    fun removeDraft(sessionId: String) {
        // apply() changes the in-memory preferences at once and queues the disk write.
        prefs.edit().remove("draft_$sessionId").apply()
    }

    /** Keeps [draft] as the composer's text of [sessionId]; a blank one removes the draft. */
    @Synchronized
    fun saveDraft(sessionId: String, draft: Draft) {
        if (draft.text.isBlank()) return removeDraft(sessionId)
        prefs.edit().putString("draft_$sessionId", json.encodeToString(Draft.serializer(), draft)).apply()
    }
}
