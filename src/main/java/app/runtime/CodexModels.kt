/*
 * Builds a provider catalog from Codex's model list using the shared OpenCode catalog builder, and
 * reads single string fields from JSON objects.
 */
package app.runtime

import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Reads Codex's `model/list` result. */
object CodexModels {
    fun parseProviders(modelList: JsonObject, connected: Boolean): ProviderCatalog = OpenCodeCatalogs.buildCatalog(modelList, connected)

    /**
     * Null when the key is missing, holds an object or array, or is JSON null.
     */
    fun stringField(json: JsonObject, key: String): String? = (json[key] as? JsonPrimitive)?.contentOrNull
}
