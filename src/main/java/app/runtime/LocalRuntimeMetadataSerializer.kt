/*
 * Serializer for LocalRuntimeMetadata with eight elements: version, port and installedAt are
 * required, and the other five fall back to empty values or false when absent. The descriptor,
 * childSerializers, deserialize and serialize all use the same index order, 0 through 7, so adding
 * or moving an element means changing all four together. Deserializing accepts elements in
 * whatever order the decoder reports them and checks the required ones only after the input ends.
 * Serializing writes all eight elements every time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object LocalRuntimeMetadataSerializer : GeneratedSerializer<LocalRuntimeMetadata> {
    /**
     * The serial name is the fully qualified name of LocalRuntimeMetadata, and the count argument
     * 8 must equal the number of addElement calls below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata",
        this,
        8,
    ).apply {
        // False marks an element as required; deserialize enforces this itself by throwing
        // MissingFieldException.
        addElement("version", false)
        addElement("port", false)
        addElement("installedAt", false)
        // Elements from here on are optional, and deserialize seeds each one with its default
        // before reading.
        addElement("runtimeVersion", true)
        addElement("abi", true)
        addElement("components", true)
        addElement("fullDevelopmentToolsInstalled", true)
        addElement("fullDebianDevelopmentToolsInstalled", true)
    }

    /**
     * Serializers listed by element index, matching the type each element is read and written
     * with.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Int.serializer(),
        Long.serializer(),
        String.serializer(),
        String.serializer(),
        SetSerializer(String.serializer()),
        Boolean.serializer(),
        Boolean.serializer(),
    )

    override fun deserialize(decoder: Decoder): LocalRuntimeMetadata =
        decoder.decodeStructure(descriptor) {
            // Required elements start as null so that a missing one can still be detected once the
            // loop ends.
            var version: String? = null
            var port: Int? = null
            var installedAt: Long? = null
            var runtimeVersion = ""
            var abi = ""
            var components = emptySet<String>()
            var fullDevelopmentToolsInstalled = false
            var fullDebianDevelopmentToolsInstalled = false

            // Asks the decoder for element indices until DECODE_DONE; a repeated scalar index
            // overwrites the earlier value.
            loop@ while (true) {
                // Any index outside 0 through 7 throws UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> version = decodeStringElement(descriptor, 0)
                    1 -> port = decodeIntElement(descriptor, 1)
                    2 -> installedAt = decodeLongElement(descriptor, 2)
                    3 -> runtimeVersion = decodeStringElement(descriptor, 3)
                    4 -> abi = decodeStringElement(descriptor, 4)
                    // The current set is passed to the set serializer as the previous value.
                    5 -> components = decodeSerializableElement(
                        descriptor,
                        5,
                        SetSerializer(String.serializer()),
                        components,
                    )
                    6 -> fullDevelopmentToolsInstalled = decodeBooleanElement(descriptor, 6)
                    7 -> fullDebianDevelopmentToolsInstalled = decodeBooleanElement(descriptor, 7)
                    else -> throw UnknownFieldException(index)
                }
            }

            // A required element that is still null here means the input lacked it, so
            // construction throws MissingFieldException with the field and serial name.
            LocalRuntimeMetadata(
                version = version ?: throw MissingFieldException("version", descriptor.serialName),
                port = port ?: throw MissingFieldException("port", descriptor.serialName),
                installedAt = installedAt ?: throw MissingFieldException(
                    "installedAt",
                    descriptor.serialName,
                ),
                runtimeVersion = runtimeVersion,
                abi = abi,
                components = components,
                fullDevelopmentToolsInstalled = fullDevelopmentToolsInstalled,
                fullDebianDevelopmentToolsInstalled = fullDebianDevelopmentToolsInstalled,
            )
        }

    /**
     * Writes every element in index order, including optional ones still at their defaults, so the
     * output always carries all eight fields.
     */
    override fun serialize(encoder: Encoder, value: LocalRuntimeMetadata) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.version)
            encodeIntElement(descriptor, 1, value.port)
            encodeLongElement(descriptor, 2, value.installedAt)
            encodeStringElement(descriptor, 3, value.runtimeVersion)
            encodeStringElement(descriptor, 4, value.abi)
            encodeSerializableElement(
                descriptor,
                5,
                SetSerializer(String.serializer()),
                value.components,
            )
            encodeBooleanElement(descriptor, 6, value.fullDevelopmentToolsInstalled)
            encodeBooleanElement(
                descriptor,
                7,
                value.fullDebianDevelopmentToolsInstalled,
            )
        }
    }
}
