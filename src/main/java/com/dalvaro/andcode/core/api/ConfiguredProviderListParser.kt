package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads `{"providers": [...], "default": {providerId: modelId}}`: the listed providers are the ones the server
 * loaded, i.e. connected. A top-level JSON array of configured providers still decodes as it is.
 */
class ConfiguredProviderListParser(private val client: OpenCodeApiClient) :
    (String) -> List<ConfiguredProvider> {
    override fun invoke(body: String): List<ConfiguredProvider> {
        val root = client.json.parseToJsonElement(body) as? JsonObject
            ?: return client.json.decodeFromString(ListSerializer<ConfiguredProvider>(ConfiguredProvider.serializer()), body)
        val defaults = root["default"]?.jsonObject.orEmpty()
        return client.json.decodeFromJsonElement(ListSerializer(ConfiguredProvider.serializer()), root.getValue("providers"))
            .map { it.copy(defaultModel = defaults[it.id]?.jsonPrimitive?.contentOrNull ?: it.defaultModel, connected = true) }
    }
}
