/*
 * Kotlinx serializer for GitHubReleaseDto2 with three elements at fixed indices: tag_name 0, body
 * 1, assets 2. Decoding records each element it sees as a bit in a mask, then checks that mask for
 * the required fields. Encoding always writes tag_name and body, and writes assets only when
 * needed. The descriptor, childSerializers, deserialize and serialize all share one asset list
 * serializer and the same index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object GitHubReleaseDtoSerializer2 : GeneratedSerializer<GitHubReleaseDto2> {
    private val assetsSerializer = ListSerializer(GitHubReleaseAssetDto.serializer())

    /**
     * The order of the entries fixes the indices that deserialize and serialize switch on, so
     * reordering them without updating both methods mismatches the fields.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.andcode.runtime.local.LocalRuntimeReleaseClient.GitHubReleaseDto") {
        element("tag_name", String.serializer().descriptor)
        // body is nullable but not optional, so a JSON null satisfies it and an absent key does
        // not.
        element("body", String.serializer().nullable.descriptor)
        // assets uses the list serializer of GitHubReleaseDto2's third field.
        element("assets", assetsSerializer.descriptor, isOptional = true)
    }

    /**
     * The entries must follow the descriptor's element order by index.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer().nullable, assetsSerializer)
    }

    override fun deserialize(decoder: Decoder): GitHubReleaseDto2 {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Null here means "not seen yet", but a decoded body can also be null, which is why
        // presence is tracked in the mask instead.
        var decodeStringElement: String? = null
        var nullableSerializableElement: String? = null
        var decodeSerializableElement: List<GitHubReleaseAssetDto>? = null
        var readAllFields = true
        // This is used as a bit mask of the elements seen: index 0 sets 1, index 1 sets 2, and
        // index 2 sets 4.
        var decodeElementIndex = 0
        while (readAllFields) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                // DECODE_DONE is the only normal exit from the loop; any other exit is an
                // exception.
                kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE -> readAllFields = false
                0 -> {
                    decodeStringElement = compositeDecoder.decodeStringElement(descriptor, 0)
                    decodeElementIndex = decodeElementIndex or 1
                }

                1 -> {
                    // previousValue passes the earlier value when the same key appears again.
                    nullableSerializableElement = compositeDecoder.decodeNullableSerializableElement<Any>(
                        descriptor = descriptor,
                        index = 1,
                        deserializer = String.serializer(),
                        previousValue = nullableSerializableElement,
                    ) as String?
                    decodeElementIndex = decodeElementIndex or 2
                }

                2 -> {
                    decodeSerializableElement = compositeDecoder.decodeSerializableElement<Any?>(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = assetsSerializer,
                        previousValue = decodeSerializableElement,
                    ) as List<GitHubReleaseAssetDto>
                    decodeElementIndex = decodeElementIndex or 4
                }

                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // tag_name and body are required; a missing one leaves its bit clear and is reported here.
        // Without assets the class default applies.
        if ((decodeElementIndex and 3) != 3) throwMissingFieldException(decodeElementIndex, 3, descriptor)
        // For example, {"tag_name":"v1","body":null} gives a mask of 3, passes the check, and
        // yields empty assets. {"tag_name":"v1"} gives a mask of 1, and 1 and 3 is 1, so it fails
        // the check.
        return GitHubReleaseDto2(
            decodeStringElement!!,
            nullableSerializableElement,
            if (decodeElementIndex and 4 == 0) emptyList() else decodeSerializableElement!!,
        )
    }

    override fun serialize(encoder: Encoder, value: GitHubReleaseDto2) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Both fields are written even when body is null, so decoding this output always sets bits
        // 1 and 2.
        compositeEncoder.encodeStringElement(descriptor, 0, value.tagName)
        compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.body)
        val list = value.assets
        // The comparison is structural, so any empty assets list counts as the default.
        val companion = emptyList<GitHubReleaseAssetDto>()
        // assets has a default, so it is written only when defaults are encoded or it is not empty
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || list != companion) {
            compositeEncoder.encodeSerializableElement(descriptor, 2, assetsSerializer, list)
        }
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * The type has no type parameters, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
