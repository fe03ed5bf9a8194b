/*
 * Acts as a one-argument function that writes one provider-related value into the AgentConfig's
 * SharedPreferences. kind picks the key and the encoding. 0 stores a custom provider list as JSON,
 * and 2 stores a string-to-string API key map as JSON. 1 and every other value store cleaned
 * string sets.
 */
package app.runtime

import serialization.connection.AgentConfig
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

private class ProviderPreferenceSaver(
    private val preferences: AgentConfig,
    // Selects which preference the value is written to.
    private val kind: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The casts are unchecked, so a value of the wrong type for kind fails with
                // ClassCastException, and wrong element types surface only while encoding.
                val providers = value as List<CustomProvider>
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, without reporting errors.
                preferences.sharedPreferences.edit()
                    .putString(
                        "custom_providers",
                        CustomProviderSettings.json.encodeToString(
                            ListSerializer(CustomProvider.serializer()),
                            providers,
                        ),
                    ).apply()
            }
            1 -> {
                val ids = value as Set<String>
                // Ids are trimmed, empty results are dropped and duplicates merge after trimming;
                // {" a", "a ", " "} is saved as {"a"}.
                preferences.sharedPreferences.edit()
                    .putStringSet(
                        "synced_custom_provider_ids",
                        ids.map { it.trim() }.filter { it.isNotEmpty() }.toSet(),
                    ).apply()
            }
            2 -> {
                val keys = value as Map<String, String>
                preferences.sharedPreferences.edit()
                    .putString(
                        "provider_api_keys",
                        ProviderApiKeySettings.json.encodeToString(
                            MapSerializer(String.serializer(), String.serializer()),
                            keys,
                        ),
                    ).apply()
            }
            else -> {
                // Any kind other than 0, 1 or 2 lands here and stores managed API key ids, cleaned
                // the same way as kind 1.
                val ids = value as Set<String>
                preferences.sharedPreferences.edit()
                    .putStringSet(
                        "managed_provider_api_key_ids",
                        ids.map { it.trim() }.filter { it.isNotEmpty() }.toSet(),
                    ).apply()
            }
        }
    }
}
