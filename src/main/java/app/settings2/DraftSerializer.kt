/*
 * Reads and writes a Draft as a four-element structure of text, attachments, model and agent. The
 * descriptor fixes the element order and which elements may be absent. Deserialize loops over the
 * indices the decoder reports, records each element read in a bit mask, and rejects input without
 * text. Serialize hands element writing to Draft's own write$Self$app_fdroidRelease.
 */
package app.settings2

import com.dalvaro.andcode.data.settings.Draft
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object DraftSerializer : GeneratedSerializer<Draft> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dalvaro.andcode.data.settings.Draft", this, 4).apply {
            addElement("text", false)
            addElement("attachments", true)
            addElement("model", true)
            addElement("agent", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = Draft.`$childSerializers`
        val kSerializer = String.serializer()
        // Array positions follow the descriptor indices: attachments reuses Draft's own list
        // serializer, and model and agent accept null.
        return arrayOf(kSerializer, childSerializers[1], kSerializer.nullable, kSerializer.nullable)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Draft {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        val childSerializers = Draft.`$childSerializers`
        // Bit mask of the elements read; Draft fills defaults for the missing ones.
        var seen = 0
        var text: String? = null
        var attachments: List<String>? = null
        var model: String? = null
        var agent: String? = null

        var hasNext = true
        while (hasNext) {
            // Elements may arrive in any order; -1 ends the structure, and any index above 3
            // fails.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> hasNext = false
                0 -> {
                    text = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    attachments = composite.decodeSerializableElement(
                        descriptor, 1, childSerializers[1] as KSerializer<List<String>>, attachments
                    )
                    seen = seen or 2
                }
                2 -> {
                    model = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), model)
                    seen = seen or 4
                }
                3 -> {
                    agent = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), agent)
                    seen = seen or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Text is the only required element, so a missing bit 1 fails here, which also guarantees
        // that text!! below is non-null.
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
        // Example: {"text":"hi","model":"m"} leaves seen = 1 or 4 = 5, so bit 2 is clear,
        // attachments becomes an empty list, and agent stays null.
        return Draft(text!!, if (seen and 2 == 0) emptyList() else attachments!!, model, agent)
    }

    override fun serialize(encoder: Encoder, value: Draft) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        Draft.`write$Self$app_fdroidRelease`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        // Draft has no type parameters, so there are none to report.
        return emptyArray()
    }
}
