/*
 * Keeps the user's provider list as JSON in one preference and merges it into the runtime's
 * opencode.json. providers decodes the stored list and save encodes it back. installInto reads the
 * config, drops the provider keys it recorded as synced last time, writes each current provider
 * under its id, writes the file, and only then records the current ids as the synced set. That
 * recorded set is what lets a later installInto remove a provider the user has since deleted.
 */
package app.runtime

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import serialization.connection.AgentConfig
import java.io.File

/**
 * The user's OpenAI-compatible providers (pref `custom_providers`). [installInto] adds them to the
 * `provider` section of the local runtime's `opencode.json`, removing the ones it added before and
 * the user has since deleted (pref `synced_custom_provider_ids`).
 */
class CustomProviderStore(private val preferences: AgentConfig) {

    /**
     * A missing or blank preference and any decode failure all give an empty list, so a damaged
     * value reads as no providers instead of throwing.
     */
    fun providers(): List<CustomProviderDefinition> {
        val raw = preferences.sharedPreferences.getString(KEY_PROVIDERS, null)
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(CustomProviderDefinition.serializer()), raw) }
            .getOrElse { emptyList() }
    }

    fun loadProviders(): List<CustomProviderDefinition> = providers()

    fun save(providers: List<CustomProviderDefinition>) {
        preferences.sharedPreferences.edit()
            .putString(KEY_PROVIDERS, json.encodeToString(ListSerializer(CustomProviderDefinition.serializer()), providers))
            .apply()
    }

    fun saveProviders(providers: List<CustomProviderDefinition>) = save(providers)

    /**
     * Ids are trimmed and blank ones dropped; a missing set reads as empty.
     */
    private fun syncedIds(): Set<String> =
        preferences.sharedPreferences.getStringSet(KEY_SYNCED, emptySet()).orEmpty().map(String::trim).filter(String::isNotEmpty).toSet()

    fun installInto(rootfs: File) {
        val file = File(rootfs, "root/.config/opencode/opencode.json")
        val config = json.readObjectFile(file) ?: return
        val current = providers()
        // Only keys this store wrote last time are removed, so entries added to opencode.json by
        // other means stay. For example, synced {a, b} and current [b] keeps the other keys plus a
        // fresh b.
        val providerSection = ((config["provider"] as? JsonObject) ?: JsonObject(emptyMap()))
            .filterKeys { it !in syncedIds() }
            .toMutableMap()
        // A current provider whose id equals another existing key overwrites that entry.
        current.forEach { providerSection[it.id] = it.toProviderConfig() }
        val updated = config.toMutableMap().apply { put("provider", JsonObject(providerSection)) }
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(JsonObject.serializer(), JsonObject(updated)))
        preferences.sharedPreferences.edit().putStringSet(KEY_SYNCED, current.map { it.id }.toSet()).apply()
    }

    companion object {
        private const val KEY_PROVIDERS = "custom_providers"
        private const val KEY_SYNCED = "synced_custom_provider_ids"
        /**
         * ignoreUnknownKeys lets records with extra fields still decode; prettyPrint keeps the
         * rewritten opencode.json readable.
         */
        val json = Json { ignoreUnknownKeys = true; prettyPrint = true }
    }
}

/** Names the preference writer uses for the custom provider list. */
typealias CustomProviderSettings = CustomProviderStore
typealias CustomProvider = CustomProviderDefinition
