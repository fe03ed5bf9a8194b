/*
 * Serializes StartupCommandsConfig as a structure with one optional element, commands, a list of
 * StartupCommand. Decoding reads element indexes until the decoder signals the end, and uses an
 * empty list when commands never appears. Encoding leaves commands out when it is empty, unless
 * the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object StartupCommandsConfigSerializer : GeneratedSerializer<StartupCommandsConfig> {
    /**
     * The true flag marks commands optional, so input lacking it still decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.StartupCommandsConfig", this, 1).apply { addElement("commands", true) }
    private val commandsSerializer = ListSerializer(StartupCommand.serializer())
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(commandsSerializer)
    override fun deserialize(decoder: Decoder): StartupCommandsConfig {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        var commands: List<StartupCommand>? = null
        // Bit 0 is set once commands has been read; without it the class default applies.
        var flags = 0
        var decoding = true
        while (decoding) {
            // -1 is the decoder's end signal; any index other than 0 is rejected as unknown.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> decoding = false
                // Passing the earlier value lets a format merge a repeated commands key; flags
                // then marks it present.
                0 -> { commands = composite.decodeSerializableElement(descriptor, 0, commandsSerializer, commands); flags = 1 }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        return StartupCommandsConfig(if (flags and 1 == 0) emptyList() else commands!!)
    }

    override fun serialize(encoder: Encoder, value: StartupCommandsConfig) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // List equality ignores element type, so an empty command list matches here: commands = []
        // writes nothing unless defaults are encoded.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.commands != emptyList<String>()) composite.encodeSerializableElement(descriptor, 0, commandsSerializer, value.commands)
        composite.endStructure(descriptor)
    }
}
