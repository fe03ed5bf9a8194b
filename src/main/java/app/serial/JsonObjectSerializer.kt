/*
 * Writes a `JsonObject` as a map from string keys to elements and reads it back the same way, with
 * each value handled by `JsonElementSerializer`.
 */
package app.serial

import app.core.asJsonDecoder
import app.core.asJsonEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A [KSerializer] that serializes and deserializes [JsonObject].
 */
object JsonObjectSerializer : KSerializer<JsonObject> {
    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    override fun deserialize(decoder: Decoder): JsonObject {
        decoder.asJsonDecoder()
        // Decoded entries are wrapped in a new `JsonObject`, and each value has already been
        // resolved to its element kind.
        return JsonObject(MapSerializer(String.serializer(), JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        encoder.asJsonEncoder()
        // The object itself is passed as the map, so each value recurses into
        // `JsonElementSerializer`.
        MapSerializer(String.serializer(), JsonElementSerializer).serialize(encoder, value)
    }
}
