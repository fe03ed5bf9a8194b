/*
 * Turns a model-list JSON reply into a ProviderCatalog that holds one fixed provider. buildCatalog
 * walks the "data" array and passes each object that has a string id to buildModel. buildModel
 * reads the display name, the reasoning efforts and a fast service tier. It asks fastServiceTier
 * first and calls additionalFastTier only when no tier matches. Malformed entries are skipped, so
 * they never fail the whole catalog.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal object OpenCodeCatalogs {

  /**
   * Tier ids that count as fast even when the tier's name is not "Fast".
   */
  private val FAST_TIERS = setOf("priority", "fast")

  fun buildCatalog(modelListResult: JsonObject, include_default: Boolean): ProviderCatalog {
    // A missing or non-array "data" gives a provider with no models, not an error.
    val models_union = (modelListResult["data"] as? JsonArray) ?: emptyList()
    val pairs_list = mutableListOf<Pair<String, OpenCodeModel>>()
    for (element in models_union) {
      val model_json = element as? JsonObject ?: continue
      val id = readString(model_json, "id") ?: continue
      pairs_list.add(buildModel(model_json, id))
    }
    val pairs = pairs_list
    val runtime_provider = OpenCodeProvider(
      id = "openai",
      name = "OpenAI (Codex)",
      models = pairs.toMap(),
    )
    val models = listOf(runtime_provider)
    // include_default only decides whether the provider is listed as connected.
    val connected_providers = if (include_default) listOf("openai") else emptyList()
    return ProviderCatalog(
      providers = models,
      connected = connected_providers,
    )
  }

  private fun buildModel(model_json: JsonObject, id: String): Pair<String, OpenCodeModel> {
    val fast_tier = fastServiceTier(model_json["serviceTiers"] as? JsonArray)
      ?: additionalFastTier(model_json)
    // Each non-blank reasoningEffort becomes a variant keyed by itself. Non-object options and
    // blank efforts are dropped, so ["low", {"reasoningEffort":"high"}] yields only {high}.
    val effort_options = (model_json["supportedReasoningEfforts"] as? JsonArray)?.mapNotNull { option ->
      val option_json = option as? JsonObject
      val effort: String? =
        if (option_json == null) null
        else readString(option_json, "reasoningEffort")?.takeIf { !it.isBlank() }
      if (effort != null) Pair(effort, JsonPrimitive(effort)) else null
    }?.toMap() ?: emptyMap()
    val default_effort =
      readString(model_json, "defaultReasoningEffort")?.takeIf { !it.isBlank() }
    val tier_id =
      readString(model_json, "defaultServiceTier")?.takeIf { !it.isBlank() }
    val runtime_model = OpenCodeModel(
      id = id,
      status = null,
      name = readString(model_json, "displayName") ?: id,
      variants = effort_options,
      speedMode = fast_tier?.let { it.first },
      speedModeDescription = fast_tier?.let { it.second },
      speedModeActive = fast_tier != null &&
          readString(model_json, "defaultServiceTier") == fast_tier.first,
      defaultEffort = default_effort,
      defaultTier = tier_id,
    )
    return Pair(id, runtime_model)
  }

  private fun fastServiceTier(service_tiers: JsonArray?): Pair<String, String?>? {
    for (tier in service_tiers.orEmpty()) {
      val tier_json = tier as? JsonObject ?: continue
      val id = readString(tier_json, "id") ?: continue
      // The name check ignores case, and a missing name gives false because a null receiver never
      // equals "Fast".
      val fast_tier = readString(tier_json, "name").equals("Fast", true) ||
          id in FAST_TIERS
      // The first matching tier wins, and its description may be null.
      if (fast_tier) return Pair(id, readString(tier_json, "description"))
    }
    return null
  }

  private fun additionalFastTier(model_json: JsonObject): Pair<String, String?>? {
    val speed_tiers = model_json["additionalSpeedTiers"] as? JsonArray ?: return null
    speed_tiers.forEach { tier ->
      if ((tier as? JsonPrimitive)?.contentOrNull == "fast") {
        return Pair("fast", null)
      }
    }
    return null
  }

  private fun readString(obj: JsonObject, key: String): String? {
    // Returns null for absent keys, non-primitive values and JSON null; numbers and booleans come
    // back as their text.
    val primitive = obj[key] as? JsonPrimitive ?: return null
    return primitive.contentOrNull
  }
}
