/*
 * Converts ChatAgent values to and from a four-element structure of id, name, prompt and builtIn.
 * The descriptor fixes each element's index and optionality, and the other members all use those
 * same indices.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object SystemPromptPresetSerializer : GeneratedSerializer<ChatAgent> {
    /**
     * The true flag marks builtIn as optional, so input may omit it.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.SystemPromptPreset", this, 4).apply {
            addElement("id", false)
            addElement("name", false)
            addElement("prompt", false)
            addElement("builtIn", true)
        }

    /**
     * Element serializers, in the descriptor's index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): ChatAgent {
        val input = decoder.beginStructure(descriptor)
        // Bit n means element n was read. With only id and builtIn, seen is 9, and 9 and 7 is 1,
        // not 7, so the check below throws.
        var seen = 0
        var id: String? = null
        var name: String? = null
        var prompt: String? = null
        var builtIn = false
        // Reads elements in whatever order the format yields them; any index outside 0–3 throws
        // UnknownFieldException.
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    id = input.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    name = input.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    prompt = input.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    builtIn = input.decodeBooleanElement(descriptor, 3)
                    seen = seen or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // id, name and prompt are required.
        if ((seen and 7) != 7) throwMissingFieldException(seen, 7, descriptor)
        // These non-null assertions hold, because the mask check has already thrown if any of
        // these three fields is absent.
        return ChatAgent(
            id = id!!,
            name = name!!,
            prompt = prompt!!,
            builtIn = builtIn
        )
    }

    override fun serialize(encoder: Encoder, value: ChatAgent) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.name)
        output.encodeStringElement(descriptor, 2, value.prompt)
        // A false builtIn is skipped unless the format encodes defaults, and decoding restores it
        // as false.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.builtIn) {
            output.encodeBooleanElement(descriptor, 3, value.builtIn)
        }
        output.endStructure(descriptor)
    }

    /**
     * This serializer takes no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
