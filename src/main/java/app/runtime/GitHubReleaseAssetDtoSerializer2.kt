/*
 * Reads and writes GitHubReleaseAsset2 as a four-element structure with keys name, size,
 * browser_download_url and digest. deserialize takes elements in whatever order the decoder
 * reports them, keeps each value in a local and records which indices arrived in a bitmask, then
 * hands that mask and the values to the GitHubReleaseAsset2 constructor. serialize always writes
 * all four elements in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object GitHubReleaseAssetDtoSerializer2 : GeneratedSerializer<GitHubReleaseAsset2> {
    /**
     * Element names in index order; deserialize and serialize use these indices, and the key
     * browser_download_url is bound to downloadUrl.
     */
    private val serialDescriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.LocalRuntimeReleaseClient.GitHubReleaseAssetDto", this, 4).apply {
            addElement("name", false)
            addElement("size", false)
            addElement("browser_download_url", false)
            addElement("digest", false)
        }

    override val descriptor: SerialDescriptor
        get() = serialDescriptor

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Child serializers must line up with descriptor indices 0 to 3; only digest accepts null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            LongSerializer,
            StringSerializer,
            StringSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): GitHubReleaseAsset2 {
        val descriptor = serialDescriptor
        val input = decoder.beginStructure(descriptor)

        var shouldContinue = true
        // Bit i is set when element i is read, e.g. name plus browser_download_url give 0b0101 =
        // 5.
        var index = 0
        var name: String? = null
        // size stays 0 if its element never arrives.
        var size = 0L
        var url: String? = null
        var digest: String? = null

        while (shouldContinue) {
            // Any index outside 0..3 throws UnknownFieldException.
            when (val state = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    name = input.decodeStringElement(descriptor, 0)
                    index = index or (1 shl 0)
                }
                1 -> {
                    size = input.decodeLongElement(descriptor, 1)
                    index = index or (1 shl 1)
                }
                2 -> {
                    url = input.decodeStringElement(descriptor, 2)
                    index = index or (1 shl 2)
                }
                3 -> {
                    digest = input.decodeNullableSerializableElement(descriptor, 3, StringSerializer, digest)
                    index = index or (1 shl 3)
                }
                else -> throw UnknownFieldException(state)
            }
        }

        input.endStructure(descriptor)
        // The presence mask goes first, ahead of the four values in descriptor order.
        return GitHubReleaseAsset2(
            index,
            name,
            size,
            url,
            digest,
        )
    }

    override fun serialize(encoder: Encoder, value: GitHubReleaseAsset2) {
        val descriptor = serialDescriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.name)
        output.encodeLongElement(descriptor, 1, value.size)
        output.encodeStringElement(descriptor, 2, value.downloadUrl)
        // A null digest is still written, as an explicit null.
        output.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.digest)
        output.endStructure(descriptor)
    }
}
