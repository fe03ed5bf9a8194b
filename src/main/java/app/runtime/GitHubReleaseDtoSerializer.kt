/*
 * Converts GitHubReleaseDto to and from a structure of tag_name, an assets list of
 * GitHubReleaseAssetDto and a nullable body. deserialize loops over the element indices the
 * decoder reports, tracks which were seen in a bitmask, rejects input without tag_name and fills
 * in an empty assets list when that key is absent. serialize always writes tag_name but drops
 * assets and body when they hold their defaults, unless the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object GitHubReleaseDtoSerializer : GeneratedSerializer<GitHubReleaseDto> {
    private val serialDescriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.AntigravityReleaseClient.GitHubReleaseDto", this, 3).apply {
            // tag_name is required, while assets and body are optional and may be missing from the input.
            addElement("tag_name", false)
            addElement("assets", true)
            addElement("body", true)
        }

    /**
     * Built once and shared by childSerializers, deserialize and serialize, so list elements go
     * through the asset serializer.
     */
    private val assetsSerializer = ListSerializer(GitHubReleaseAssetDto.serializer())

    override val descriptor: SerialDescriptor
        get() = serialDescriptor

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            assetsSerializer,
            StringSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): GitHubReleaseDto {
        val descriptor = serialDescriptor
        val input = decoder.beginStructure(descriptor)

        var shouldContinue = true
        // Bit i is set once element i is read, e.g. tag_name plus body give 1 or 4 = 5.
        var index = 0
        var assLis: List<GitHubReleaseAssetDto>? = null
        var tagName: String? = null
        var body: String? = null

        while (shouldContinue) {
            // Unknown indices throw UnknownFieldException.
            when (val state = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    tagName = input.decodeStringElement(descriptor, 0)
                    index = index or (1 shl 0)
                }
                1 -> {
                    // The list read so far is passed as previousValue to
                    // decodeSerializableElement.
                    assLis = input.decodeSerializableElement(descriptor, 1, assetsSerializer, assLis)
                    index = index or (1 shl 1)
                }
                2 -> {
                    body = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.nullable, body)
                    index = index or (1 shl 2)
                }
                else -> throw UnknownFieldException(state)
            }
        }

        input.endStructure(descriptor)
        // A mask of 6, with assets and body but no tag_name, fails here with a missing-field
        // error.
        if ((index and 1) != 1) throwMissingFieldException(index, 1, descriptor)
        // With mask 1 the result has the tag, an empty assets list and a null body.
        return GitHubReleaseDto(
            tagName!!,
            if (index and 2 == 0) emptyList() else assLis!!,
            body,
        )
    }

    override fun serialize(encoder: Encoder, value: GitHubReleaseDto) {
        val descriptor = serialDescriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.tagName)
        // An empty assets list is left out, matching the empty default that deserialize fills in.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.assets != emptyList<GitHubReleaseAssetDto>()) {
            output.encodeSerializableElement(descriptor, 1, assetsSerializer, value.assets)
        }
        // body is omitted when it is null, unless the format asks for defaults to be encoded.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.body != null) {
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.body)
        }
        output.endStructure(descriptor)
    }
}
