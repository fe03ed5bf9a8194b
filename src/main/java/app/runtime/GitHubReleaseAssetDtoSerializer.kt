/*
 * Converts one release-asset record with the keys name, size, browser_download_url and digest to
 * and from GitHubReleaseAsset through kotlinx.serialization. The descriptor fixes each key's
 * element index, and childSerializers, deserialize and serialize all rely on that same order.
 * Decoding collects elements into locals in whatever order the decoder reports them, then builds
 * the object once the structure ends. Encoding writes the four properties back in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object GitHubReleaseAssetDtoSerializer : GeneratedSerializer<GitHubReleaseAsset>  {

/**
 * Element indices come from declaration order: 0 is name, 1 is size, 2 is browser_download_url and
 * 3 is digest. The JSON key browser_download_url therefore fills the downloadUrl property.
 */
public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.AntigravityReleaseClient.GitHubReleaseAssetDto", this, 4).apply {
        addElement("name", isOptional = false)
        addElement("size", isOptional = false)
        addElement("browser_download_url", isOptional = false)
        addElement("digest", isOptional = false)
}
    /**
     * The array order must match the descriptor indices; only digest, at index 3, accepts null.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
                String.serializer(),
                Long.serializer(),
                String.serializer(),
                String.serializer().nullable
                )
    }

    public override fun deserialize(decoder: Decoder): GitHubReleaseAsset {
        val descriptor: SerialDescriptor = this.descriptor
        // Each local stays at its starting value unless its key appears in the input: size stays 0
        // and the other three stay null.
        var local0: String? = null
        var local1: Long = 0
        var local2: String? = null
        var local3: String? = null
        val dec = decoder.beginStructure(descriptor)
        // The decoder returns element indices in input order, so keys may arrive in any sequence;
        // -1 means no elements remain.
        loop@ while (true) {
            val index = dec.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    local0 = dec.decodeStringElement(descriptor, 0)
                }
                1 -> {
                    local1 = dec.decodeLongElement(descriptor, 1)
                }
                2 -> {
                    local2 = dec.decodeStringElement(descriptor, 2)
                }
                3 -> {
                    // The current local3 is passed in as the previous value for this element.
                    local3 = dec.decodeNullableSerializableElement(descriptor, 3, String.serializer(), local3)
                }
                -1 -> break@loop
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // If name or browser_download_url never appeared, the !! operator throws a
        // NullPointerException. A missing size becomes 0, and a missing digest becomes null.
        return GitHubReleaseAsset(local0!!, local1, local2!!, local3)
    }

    /**
     * All four elements are written every time, and a null digest is encoded explicitly rather
     * than left out.
     */
    public override fun serialize(encoder: Encoder, value: GitHubReleaseAsset) {
        val descriptor: SerialDescriptor = this.descriptor
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.name)
        output.encodeLongElement(descriptor, 1, value.size)
        output.encodeStringElement(descriptor, 2, value.downloadUrl)
        output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.digest)
        output.endStructure(descriptor)
    }
    public override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
