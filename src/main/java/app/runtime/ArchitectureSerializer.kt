/*
 * Encodes and decodes LocalRuntimeArchitecture as a structure of four required strings: alpineUrl,
 * alpineSha256, openCodeUrl and openCodeSha256. The descriptor fixes their names and their
 * indexes, 0 to 3. serialize writes them in that order, while deserialize accepts them in whatever
 * order the decoder yields and fails if any is missing or an unknown index appears. The file-level
 * suppression allows use of kotlinx.serialization internals such as
 * PluginGeneratedSerialDescriptor and throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object ArchitectureSerializer : GeneratedSerializer<LocalRuntimeArchitecture> {
    /**
     * The serial name is a fixed string that does not follow this class's package, and the element
     * count 4 must match the addElement calls below.
     */
    private val primary = PluginGeneratedSerialDescriptor(
        "com.dalvaro.andcode.runtime.local.LocalRuntimeArchitecture",
        this,
        4,
    ).apply {
        // false marks the element as not optional; the order of these calls sets the indexes used
        // in serialize and deserialize.
        addElement("alpineUrl", false)
        addElement("alpineSha256", false)
        addElement("openCodeUrl", false)
        addElement("openCodeSha256", false)
    }

    override val descriptor: SerialDescriptor
        get() = primary

    override fun childSerializers(): Array<KSerializer<*>> {
        val string = String.serializer()
        return arrayOf(string, string, string, string)
    }

    override fun serialize(encoder: Encoder, value: LocalRuntimeArchitecture) {
        val output = encoder.beginStructure(primary)
        output.encodeStringElement(primary, 0, value.alpineUrl)
        output.encodeStringElement(primary, 1, value.alpineSha256)
        output.encodeStringElement(primary, 2, value.openCodeUrl)
        output.encodeStringElement(primary, 3, value.openCodeSha256)
        output.endStructure(primary)
    }

    override fun deserialize(decoder: Decoder): LocalRuntimeArchitecture {
        val composite = decoder.beginStructure(primary)
        // Bit mask of the elements that were present in the input.
        var seen = 0
        var alpineUrl: String? = null
        var alpineSha256: String? = null
        var openCodeUrl: String? = null
        var openCodeSha256: String? = null
        var active = true
        while (active) {
            // -1 means the decoder has no more elements; any index above 3 is rejected as unknown.
            when (val index = composite.decodeElementIndex(primary)) {
                -1 -> { active = false }
                0 -> {
                    alpineUrl = composite.decodeStringElement(primary, 0)
                    // Bits 1, 2, 4 and 8 stand for indexes 0 to 3; for example, reading only
                    // alpineUrl and openCodeUrl leaves seen at 5, which fails the check against
                    // 15.
                    seen = seen or 1
                }
                1 -> {
                    alpineSha256 = composite.decodeStringElement(primary, 1)
                    seen = seen or 2
                }
                2 -> {
                    openCodeUrl = composite.decodeStringElement(primary, 2)
                    seen = seen or 4
                }
                3 -> {
                    openCodeSha256 = composite.decodeStringElement(primary, 3)
                    seen = seen or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(primary)
        // All four elements are required; a missing one leaves its bit clear and is reported here.
        if ((seen and 15) != 15) throwMissingFieldException(seen, 15, primary)
        // The non-null assertions hold because the mask check guarantees that each variable was
        // assigned.
        return LocalRuntimeArchitecture(
            alpineUrl!!,
            alpineSha256!!,
            openCodeUrl!!,
            openCodeSha256!!,
        )
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
