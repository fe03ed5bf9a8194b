package serialization.connection

import android.content.SharedPreferences
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The app's connection preferences: saved server profiles (JSON list under "connections") and
 * the selected one, workspace folders, the GitHub token and star cache, provider API keys and the
 * wireless-debugging port. Callers also edit [sharedPreferences] directly.
 */
class AgentConfig(val sharedPreferences: SharedPreferences) {
    val prefs: SharedPreferences get() = sharedPreferences
    val preferences: SharedPreferences get() = sharedPreferences

    /** Saved profiles in the stored order; unreadable JSON gives none. */
    fun profiles(): List<ConnectionProfile> {
        val raw = sharedPreferences.getString(KEY_CONNECTIONS, null) ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(ConnectionProfile.serializer()), raw) }.getOrDefault(emptyList())
    }

    fun connections(): List<ConnectionProfile> = profiles()

    fun loadConnections(): List<ConnectionProfile> = profiles()

    fun selectedConnectionId(): String? = sharedPreferences.getString(KEY_SELECTED_CONNECTION, null)

    fun folders(): List<String> = readLines(KEY_FOLDERS)

    fun saveFolders(folders: List<String>) = writeLines(KEY_FOLDERS, folders)

    fun pinned(): List<String> = readLines(KEY_PINNED_FOLDERS)

    fun savePinned(folders: List<String>) = writeLines(KEY_PINNED_FOLDERS, folders)

    fun gitHubToken(): String? = sharedPreferences.getString(KEY_GITHUB_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun accessToken(): String? = gitHubToken()

    /** Null until a star count was fetched once. */
    fun cachedStarCount(): Int? =
        if (sharedPreferences.contains(KEY_STAR_COUNT)) sharedPreferences.getInt(KEY_STAR_COUNT, 0) else null

    fun cachedStarred(): Boolean? =
        if (sharedPreferences.contains(KEY_STARRED)) sharedPreferences.getBoolean(KEY_STARRED, false) else null

    /** Null while the Codex fast-mode override was never set or was cleared. */
    fun codexFastMode(): Boolean? =
        if (sharedPreferences.contains(KEY_CODEX_FAST_MODE)) sharedPreferences.getBoolean(KEY_CODEX_FAST_MODE, false) else null

    /** API keys by provider id; unreadable JSON gives none. */
    fun readProviderMap(): Map<String, String> {
        val raw = sharedPreferences.getString(KEY_PROVIDER_API_KEYS, null) ?: return emptyMap()
        return runCatching { json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), raw) }
            .getOrDefault(emptyMap())
    }

    /** The wireless-debugging port found last, if any. */
    fun savedPort(): Int? =
        if (sharedPreferences.contains(KEY_ADB_PORT)) sharedPreferences.getInt(KEY_ADB_PORT, 0) else null

    private fun readLines(key: String): List<String> =
        sharedPreferences.getString(key, null)?.split('\n')?.filter { it.isNotBlank() }.orEmpty()

    private fun writeLines(key: String, values: List<String>) {
        sharedPreferences.edit().putString(key, values.joinToString("\n")).apply()
    }

    private companion object {
        const val KEY_CONNECTIONS = "connections"
        const val KEY_SELECTED_CONNECTION = "selected_connection"
        const val KEY_FOLDERS = "workspace_folders"
        const val KEY_PINNED_FOLDERS = "pinned_workspace_folders"
        const val KEY_GITHUB_TOKEN = "github_token"
        const val KEY_STAR_COUNT = "github_star_count_cache"
        const val KEY_STARRED = "github_starred_cache"
        const val KEY_CODEX_FAST_MODE = "codex_fast_mode"
        const val KEY_PROVIDER_API_KEYS = "provider_api_keys"
        const val KEY_ADB_PORT = "adb_connection_port"

        val json = Json { ignoreUnknownKeys = true }
    }
}
