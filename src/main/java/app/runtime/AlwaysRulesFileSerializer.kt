/*
 * Converts AlwaysRulesFile to and from any kotlinx format by hand, with one optional element,
 * "rules", at index 0. serialize writes the list through a shared ListSerializer of AlwaysRule,
 * but leaves it out when it is empty unless the format asks for defaults. deserialize reads
 * elements in any order until DECODE_DONE, and uses an empty list when the key is absent.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object AlwaysRulesFileSerializer : GeneratedSerializer<AlwaysRulesFile> {
    /**
     * The element is marked optional, so input without "rules" decodes instead of failing as a
     * missing field.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dalvaro.andcode.runtime.local.ClaudePermissionBridge.AlwaysRulesFile", this, 1).apply {
            addElement("rules", isOptional = true)
        }
    private val rulesSerializer = ListSerializer(AlwaysRule.serializer())
    override fun serialize(encoder: Encoder, value: AlwaysRulesFile) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        val force0 = composite.shouldEncodeElementDefault(descriptor, 0)
        val property0 = value.rules
        // An empty list is the default and is skipped; shouldEncodeElementDefault lets a format
        // that is set to encode defaults force it out anyway.
        if (force0 || property0 != emptyList<String>()) {
            composite.encodeSerializableElement(
                descriptor,
                0,
                rulesSerializer,
                property0,
            )
        }
        composite.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): AlwaysRulesFile {
        var continueDecoding = true
        var property0: List<AlwaysRule>? = null
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        while (continueDecoding) {
            // Only index 0 is known, so any other index except DECODE_DONE raises
            // UnknownFieldException.
            when (val decodeIndex = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> continueDecoding = false
                0 -> {
                    property0 = composite.decodeSerializableElement(
                        descriptor,
                        0,
                        rulesSerializer,
                        property0,
                    )
                }
                else -> throw UnknownFieldException(decodeIndex)
            }
        }
        composite.endStructure(descriptor)
        // If no "rules" element was read, property0 is still null and becomes an empty list.
        return AlwaysRulesFile(property0 ?: emptyList())
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(rulesSerializer)
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
