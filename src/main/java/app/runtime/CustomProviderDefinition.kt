package app.runtime

import kotlinx.serialization.Serializable

/**
 * Uses the hand-written serializer, so all four fields are required in input and no defaults
 * apply.
 */
@Serializable(with = CustomProviderDefinitionSerializer::class)
internal data class CustomProviderDefinition(
    val id: String,
    val name: String,
    val baseUrl: String,
    val models: List<String>,
)
