/*
 * Writes a `JsonArray` as a plain list and reads it back the same way, with each item handled by
 * `JsonElementSerializer`.
 */
package app.serial

import app.core.asJsonDecoder
import app.core.asJsonEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A [KSerializer] that serializes and deserializes [JsonArray].
 */
public object JsonArraySerializer : KSerializer<JsonArray> {
    override val descriptor: SerialDescriptor = JsonArrayDescriptor

    override fun deserialize(decoder: Decoder): JsonArray {
        decoder.asJsonDecoder()
        // Each item is decoded by `JsonElementSerializer`, which takes whatever element the input
        // holds, and the list is then wrapped in a `JsonArray`.
        return JsonArray(ListSerializer(JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        encoder.asJsonEncoder()
        // The array itself is passed as the list, so each item recurses into
        // `JsonElementSerializer`.
        ListSerializer(JsonElementSerializer).serialize(encoder, value)
    }
}
