/*
 * Handles any `JsonElement`. Reading asks the JSON decoder for a whole element tree, while writing
 * picks the serializer for the value's concrete kind.
 */
package app.serial

import app.core.asJsonDecoder
import app.core.asJsonEncoder
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object JsonElementSerializer : KSerializer<JsonElement> {
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor =
        buildSerialDescriptor("kotlinx.serialization.json.JsonElement", a4.c_2.n, emptyArray()) { }

    override fun deserialize(decoder: Decoder): JsonElement {
        // No kind dispatch is needed here, because `decodeJsonElement` returns whatever element
        // shape the input holds.
        return decoder.asJsonDecoder().decodeJsonElement()
    }

    override fun serialize(encoder: Encoder, value: JsonElement) {
        encoder.asJsonEncoder()
        // The object and array branches call back into serializers that in turn use this one for
        // nested values, so writing recurses down the tree.
        when (value) {
            is JsonPrimitive -> encoder.encodeSerializableValue(JsonPrimitiveSerializer, value)
            is JsonObject -> encoder.encodeSerializableValue(JsonObjectSerializer, value)
            is JsonArray -> encoder.encodeSerializableValue(JsonArraySerializer, value)
        }
    }
}
