/*
 * Converts AlwaysRule to and from a two-element structure: a required toolName string at index 0
 * and an optional, nullable commandPrefix at index 1. deserialize takes elements in whatever order
 * the decoder reports them. It records each one it sees in a bit mask and throws when toolName is
 * missing. serialize always writes toolName, and writes commandPrefix only when it is non-null or
 * the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object AlwaysRuleSerializer : GeneratedSerializer<AlwaysRule> {
    
    /**
     * Element order here fixes the indices 0 and 1 that childSerializers, deserialize and
     * serialize all rely on. The true flag marks commandPrefix as optional, so input without it
     * still decodes.
     */
    override val descriptor : SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.ClaudePermissionBridge.AlwaysRule", this, 2).apply {
        addElement("toolName", false)
        addElement("commandPrefix", true)
    }
    
    override fun childSerializers() : Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer().nullable,
        )
    
    override fun deserialize(decoder : Decoder) : AlwaysRule {
        val subTimestamp = descriptor
        val instanceId = decoder.beginStructure(subTimestamp)
        var receiverId: String? = null
        // Bit mask of the elements seen: 0x1 for toolName and 0x2 for commandPrefix. Only bit 0x1
        // is checked after the loop.
        var index = 0
        var updateState2: String? = null
        var shouldEncode: Boolean = true
        
        // Loops until the decoder returns DECODE_DONE. Any index other than 0 or 1 throws
        // UnknownFieldException.
        while (shouldEncode) {
            when (val elementIndex = instanceId.decodeElementIndex(subTimestamp)) {
                0  -> {
                    receiverId = instanceId.decodeStringElement(subTimestamp, 0)
                    index = index or 0x00000001
                }
                1  -> {
                    updateState2 = instanceId.decodeNullableSerializableElement(subTimestamp, 1, String.serializer(), updateState2)
                    index = index or 0x00000002
                }
                CompositeDecoder.DECODE_DONE -> shouldEncode = false
                else -> throw UnknownFieldException(elementIndex)
            }}
        
        instanceId.endStructure(subTimestamp)
        // toolName is required
        if ((index and 0x00000001) == 0) throw MissingFieldException("toolName", subTimestamp.serialName)
        // The !! cannot fail, because bit 0x1 is only set right after receiverId gets the non-null
        // result of decodeStringElement. commandPrefix stays null when absent.
        return AlwaysRule(receiverId!!, updateState2)
    }
    
    override fun serialize(encoder : Encoder, value : AlwaysRule) {
        val instanceId = descriptor
        val output = encoder.beginStructure(instanceId)
    
        output.encodeStringElement(descriptor, 0, value.toolName)
        // Under Json's default encodeDefaults = false, a null prefix is omitted. So
        // AlwaysRule("Bash", null) encodes as {"toolName":"Bash"} and decodes back to the same
        // value.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.commandPrefix != null) output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.commandPrefix)
    
        output.endStructure(instanceId)
    }
    
    override fun typeParametersSerializers() : Array<KSerializer<*>> = super.typeParametersSerializers()
}
