/*
 * Acts as a zero-argument function whose result depends on the kind number fixed at construction,
 * reading one value from the shared preferences behind prefs on each call. Kinds 1 to 4 make the
 * same readSetting call. Any kind outside 0 to 7, including negative values, takes the managed key
 * ids branch.
 */
package app.di

import app.runtime.CustomProviderDefinition
import app.runtime.CustomProviderStore
import kotlinx.serialization.builtins.ListSerializer
import serialization.connection.AgentConfig

/**
 * Supplies settings/provider-related values from preferences, selected by [kind].
 */
internal class ProviderSettingsSupplier(
    private val prefs: AgentConfig,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            0 -> prefs.sharedPreferences.getString("agent_instructions", "") ?: ""
            1 -> prefs.readSetting()
            2 -> prefs.readSetting()
            3 -> prefs.readSetting()
            4 -> prefs.readSetting()
            5 -> {
                // A missing or blank stored string yields an empty list without attempting to
                // parse.
                val raw = prefs.sharedPreferences.getString("custom_providers", null)
                if (raw.isNullOrBlank()) {
                    emptyList<Any>()
                } else {
                    // runCatching turns any decoding failure, such as malformed JSON, into an
                    // empty list, so a corrupt stored value never throws from here.
                    CustomProviderStore.json
                        .runCatching {
                            decodeFromString(
                                ListSerializer(CustomProviderDefinition.serializer()),
                                raw,
                            )
                        }.getOrElse { emptyList<Any>() }
                }
            }

            // Entries are trimmed and blank ones dropped, so a stored set {" a ", ""} becomes
            // {"a"}.
            6 -> {
                prefs.sharedPreferences
                    .getStringSet("synced_custom_provider_ids", emptySet())
                    .orEmpty()
                    .map(String::trim)
                    .filter(String::isNotEmpty)
                    .toSet()
            }

            7 -> prefs.readProviderMap()
            else -> {
                // A stored set takes precedence over falling back to the keys of readProviderMap,
                // even when that set is empty or holds only blanks.
                if (prefs.sharedPreferences.contains("managed_provider_api_key_ids")) {
                    prefs.sharedPreferences
                        .getStringSet("managed_provider_api_key_ids", emptySet())
                        .orEmpty()
                        .map(String::trim)
                        .filter(String::isNotEmpty)
                        .toSet()
                } else {
                    prefs.readProviderMap().keys
                }
            }
        }
}
