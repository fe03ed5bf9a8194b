/*
 * Serializes LocalRuntimeManifest through kotlinx.serialization using a six-element descriptor,
 * child serializers in index order, and encoding and decoding by element index. The file-level
 * suppression lets it reach the library's internal classes, such as
 * PluginGeneratedSerialDescriptor and throwMissingFieldException. serialize writes all six
 * elements in index order. deserialize accepts them in whatever order the decoder yields them,
 * records each arrival in a bit mask, and builds the manifest only when all six are present.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object LocalRuntimeManifestSerializer : GeneratedSerializer<LocalRuntimeManifest> {
    /**
     * The order of addElement calls fixes the indices 0 to 5 used in serialize and deserialize,
     * and false marks each element as not optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.dalvaro.andcode.runtime.local.LocalRuntimeManifest",
        this, 6
    ).apply {
        addElement("schemaVersion", false)
        addElement("runtimeVersion", false)
        addElement("openCodeVersion", false)
        addElement("alpineVersion", false)
        addElement("port", false)
        addElement("architectures", false)
    }

    // The serializer of element 5, the architectures map.
    private val architecturesSerializer = MapSerializer(String.serializer(), LocalRuntimeArchitecture.serializer())

    /**
     * Entry i is the serializer for descriptor element i, so this order must follow the addElement
     * order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            architecturesSerializer
        )
    }

    /**
     * The manifest has no type parameters, so the inherited default is kept.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

    override fun serialize(encoder: Encoder, value: LocalRuntimeManifest) {
        val output = encoder.beginStructure(descriptor)
        output.encodeIntElement(descriptor, 0, value.schemaVersion)
        output.encodeStringElement(descriptor, 1, value.runtimeVersion)
        output.encodeStringElement(descriptor, 2, value.openCodeVersion)
        output.encodeStringElement(descriptor, 3, value.alpineVersion)
        output.encodeIntElement(descriptor, 4, value.port)
        // The map uses the same architecturesSerializer instance that childSerializers reports for
        // index 5.
        output.encodeSerializableElement(descriptor, 5, architecturesSerializer, value.architectures)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): LocalRuntimeManifest {
        val input = decoder.beginStructure(descriptor)
        // Bit mask of the elements read, checked after the loop so missing fields can be detected
        var seen = 0
        var schemaVersion = 0
        var runtimeVersion: String? = null
        var openCodeVersion: String? = null
        var alpineVersion: String? = null
        var port = 0
        var architectures: Map<String, LocalRuntimeArchitecture>? = null
        // The loop runs while done is true, and DECODE_DONE sets it to false.
        var done = true
        while (done) {
            // Formats may yield elements in any order, so each branch sets its own bit instead of
            // relying on sequence.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> {
                    schemaVersion = input.decodeIntElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    runtimeVersion = input.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    openCodeVersion = input.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    alpineVersion = input.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    port = input.decodeIntElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    // Passing the earlier value lets a repeated architectures element build on the
                    // map already read instead of starting over.
                    architectures = input.decodeSerializableElement(descriptor, 5, architecturesSerializer, architectures)
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // All six elements are required, so any clear bit is a missing field.
        if ((seen and 0x3F) != 0x3F) throwMissingFieldException(seen, 0x3F, descriptor)
        // The !! operators cannot fail here, because passing the mask check means every string and
        // the map were assigned.
        return LocalRuntimeManifest(schemaVersion, runtimeVersion!!, openCodeVersion!!, alpineVersion!!, port, architectures!!)
    }
}
