package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The providers a server offers (`GET provider`: `{all, default, connected}`). [defaults] maps a
 * provider id to its default model id; [connected] lists the ids that have credentials.
 */
@Serializable
data class ProviderCatalog(
    @SerialName("all") val providers: List<OpenCodeProvider> = emptyList(),
    @SerialName("default") val defaults: Map<String, String> = emptyMap(),
    val connected: List<String> = emptyList(),
) {
    val all: List<OpenCodeProvider> get() = providers
}

/** A provider and its models keyed by model id. A missing name reads as the id. */
@Serializable
data class OpenCodeProvider(
    val id: String,
    val name: String = id,
    val models: Map<String, OpenCodeModel> = emptyMap(),
)

/**
 * A model of a provider. [status] "deprecated" hides it from pickers; [variants] maps a variant
 * id (e.g. a reasoning effort) to its settings. Codex models also name a fast service tier
 * ([speedMode], on by default when [speedModeActive]) and their default effort and tier.
 */
@Serializable
data class OpenCodeModel(
    val id: String,
    @SerialName("providerID") val providerId: String = "",
    val name: String = id,
    val status: String? = null,
    val limit: OpenCodeModelLimit? = null,
    val variants: Map<String, JsonElement> = emptyMap(),
    val speedMode: String? = null,
    val speedModeDescription: String? = null,
    val speedModeActive: Boolean = false,
    val defaultEffort: String? = null,
    val defaultTier: String? = null,
)

/** Token limits of a model: context window and maximum output. */
@Serializable
data class OpenCodeModelLimit(
    val context: Long = 0,
    val output: Long = 0,
)
