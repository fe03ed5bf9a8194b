package app.runtime

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import serialization.connection.AgentConfig
import java.io.File

/**
 * API keys the app keeps for the local OpenCode runtime's providers (pref `provider_api_keys`) and
 * the ids of the providers connected there (pref `managed_provider_api_key_ids`). [writeTo] puts the
 * keys into OpenCode's `auth.json` inside the rootfs before the runtime starts.
 */
class ProviderCredentials(private val preferences: AgentConfig) {

    fun apiKeys(): Map<String, String> = preferences.readProviderMap()

    /** A null key removes the provider's key and its connected mark. */
    fun setProviderAuth(providerId: String, apiKey: String?) {
        val id = providerId.trim()
        if (id.isEmpty()) return
        val keys = apiKeys().toMutableMap()
        if (apiKey.isNullOrBlank()) keys.remove(id) else keys[id] = apiKey.trim()
        preferences.sharedPreferences.edit()
            .putString("provider_api_keys", json.encodeToString(MapSerializer(String.serializer(), String.serializer()), keys))
            .apply()
        val connected = connectedProviderIds()
        saveConnectedProviderIds(if (apiKey.isNullOrBlank()) connected - id else connected + id)
    }

    fun hasProvider(providerId: String): Boolean = providerId.trim() in apiKeys()

    fun isConnected(providerId: String): Boolean = providerId.trim() in connectedProviderIds()

    /** The stored set wins, even empty; without it the providers holding a key count as connected. */
    fun connectedProviderIds(): Set<String> {
        val prefs = preferences.sharedPreferences
        if (!prefs.contains(KEY_CONNECTED)) return apiKeys().keys
        return prefs.getStringSet(KEY_CONNECTED, emptySet()).orEmpty().map(String::trim).filter(String::isNotEmpty).toSet()
    }

    fun saveConnectedProviderIds(ids: Set<String>) {
        preferences.sharedPreferences.edit()
            .putStringSet(KEY_CONNECTED, ids.map(String::trim).filter(String::isNotEmpty).toSet())
            .apply()
    }

    /**
     * Writes every stored key as an `api` entry of `root/.local/share/opencode/auth.json`; entries
     * OpenCode wrote itself stay, and keys the app wrote before but no longer holds are dropped.
     */
    fun writeTo(rootfs: File) {
        val file = File(rootfs, "root/.local/share/opencode/auth.json")
        val existing = json.readObjectFile(file) ?: return
        val keys = apiKeys()
        val written = preferences.sharedPreferences.getStringSet(KEY_WRITTEN, emptySet()).orEmpty()
        val entries = existing.filter { (id, value) ->
            val type = (value as? JsonObject)?.get("type")?.toString()?.trim('"')
            type != "api" || id in keys || id !in written
        }.toMutableMap()
        keys.forEach { (id, key) -> entries[id] = buildJsonObject { put("type", "api"); put("key", key) } }
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(JsonObject.serializer(), JsonObject(entries)))
        preferences.sharedPreferences.edit().putStringSet(KEY_WRITTEN, keys.keys).apply()
    }

    companion object {
        private const val KEY_CONNECTED = "managed_provider_api_key_ids"

        /** The keys the last [writeTo] put into auth.json; only those are taken out again. */
        private const val KEY_WRITTEN = "synced_provider_api_key_ids"
        val json = Json { ignoreUnknownKeys = true; prettyPrint = true }
    }
}

/** Name the preference writer uses for the key store. */
typealias ProviderApiKeySettings = ProviderCredentials
