/*
 * Serializes StartupCommandEntry as a two-field structure. Deserialize reads fields in any order,
 * marks each one seen in a bitmask and fills absent fields with defaults. Serialize leaves out
 * fields equal to those defaults unless the encoder asks for defaults. Indices 0 and 1 must match
 * across the descriptor, childSerializers and both methods.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object StartupCommandEntrySerializer : GeneratedSerializer<StartupCommandEntry> { override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.StartupCommandEntry", this, 2).apply {
            // Both elements are marked optional (true), so input may lack either field.
            addElement("command", true)
            addElement("checkCommand", true)
        }
 override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer().nullable)

    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()

    override fun deserialize(decoder: Decoder): StartupCommandEntry {
        val dec = decoder.beginStructure(descriptor)
        var command: String? = null
        var checkCommand: String? = null
        // Bit 0x1 marks command as seen and 0x2 marks checkCommand; an unmarked field takes its
        // default when the entry is built.
        var bits0 = 0

        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                0 -> { command = dec.decodeStringElement(descriptor, 0); bits0 = bits0 or 0x1 }
                1 -> { checkCommand = dec.decodeNullableSerializableElement(descriptor, 1, String.serializer(), checkCommand); bits0 = bits0 or 0x2 }
                -1 -> break@loop
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // A missing command becomes the empty default and a missing checkCommand becomes null. For
        // example, {"checkCommand":"x"} yields command "" and checkCommand "x".
        return StartupCommandEntry(
            command = if (bits0 and 0x1 == 0) "" else command!!,
            checkCommand = if (bits0 and 0x2 == 0) null else checkCommand,
        )
    }

    override fun serialize(encoder: Encoder, value: StartupCommandEntry) {
        val enc = encoder.beginStructure(descriptor)

        // Command is omitted when it equals the empty default, unless defaults are forced, and
        // decoding restores the same value.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || value.command != "") {
            enc.encodeStringElement(descriptor, 0, value.command)
        }

        // checkCommand is written only when non-null or when defaults are forced, so null
        // round-trips as an absent key.
        if (enc.shouldEncodeElementDefault(descriptor, 1) || value.checkCommand != null) {
            enc.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.checkCommand)
        }
        enc.endStructure(descriptor)
    }
}
