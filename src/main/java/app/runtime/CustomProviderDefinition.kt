/*
 * Holds a user-defined provider's id, name, base URL and model ids. It turns them into an
 * OpenAI-compatible provider config entry. Encoding and decoding go through the hand-written
 * CustomProviderDefinitionSerializer.
 */
package app.runtime

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

@Serializable(with = CustomProviderDefinitionSerializer::class)
data class CustomProviderDefinition(
    val id: String,
    val name: String,
    val baseUrl: String,
    val models: List<String>,
) {
    /**
     * This returns the same list as models under a second name.
     */
    val modelIds: List<String> get() = models

    /** The entry OpenCode's config takes under `provider.<id>`: an OpenAI-compatible provider. */
    fun toProviderConfig(): JsonObject = buildJsonObject {
        put("npm", "@ai-sdk/openai-compatible")
        put("name", name)
        putJsonObject("options") { put("baseURL", baseUrl) }
        // Each model id becomes both key and display name, so ["m1"] gives {"m1":{"name":"m1"}},
        // and duplicate ids collapse into one key.
        putJsonObject("models") { models.forEach { putJsonObject(it) { put("name", it) } } }
    }
}
