/*
 * Encodes and decodes CustomProviderDefinition as a four-field structure in which every field is
 * required. serialize writes the fields at indices 0 to 3, and deserialize reads whatever order
 * the decoder reports. The decoder tracks which indices arrived and fails if any is absent. It
 * calls the library-internal throwMissingFieldException, which is why the file suppresses the
 * invisible-member checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object CustomProviderDefinitionSerializer : KSerializer<CustomProviderDefinition> {
    /**
     * The order of the elements fixes the indices 0 to 3 that serialize and deserialize use, so
     * the three must change together.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.example.andcode.runtime.local.CustomProviderDefinition") {
            element<String>("id")
            element<String>("name")
            element<String>("baseUrl")
            element<List<String>>("models")
        }

    override fun serialize(encoder: Encoder, value: CustomProviderDefinition) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.id)
            encodeStringElement(descriptor, 1, value.name)
            encodeStringElement(descriptor, 2, value.baseUrl)
            // models is written with a String list serializer at index 3, the same one deserialize
            // uses.
            encodeSerializableElement(descriptor, 3, ListSerializer(String.serializer()), value.models)
        }
    }

    override fun deserialize(decoder: Decoder): CustomProviderDefinition = decoder.decodeStructure(descriptor) {
        // 読み込んだ要素をビットで記録し、必須要素の欠落を検出します。
        var seen = 0
        var id: String? = null
        var name: String? = null
        var baseUrl: String? = null
        var models: List<String>? = null
        while (true) {
            // The loop runs until the decoder returns DECODE_DONE, and any index outside 0 to 3
            // throws UnknownFieldException.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    id = decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    name = decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    baseUrl = decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    models = decodeSerializableElement(descriptor, 3, ListSerializer(String.serializer()), models)
                    seen = seen or 8
                }
                CompositeDecoder.DECODE_DONE -> break
                else -> throw UnknownFieldException(index)
            }
        }
        // Comparing against 0xf needs all four bits, so a field repeated in the input cannot stand
        // in for a missing one.
        if ((seen and 0xf) != 0xf) throwMissingFieldException(seen, 0xf, descriptor)
        CustomProviderDefinition(
            id = id!!,
            name = name!!,
            baseUrl = baseUrl!!,
            models = models!!,
        )
    }
}
