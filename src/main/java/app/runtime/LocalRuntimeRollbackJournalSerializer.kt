/*
 * Serializes LocalRuntimeRollbackJournal as a structure of two string elements, currentVersion at
 * index 0 and targetVersion at index 1. The descriptor, the element serializers and both methods
 * must keep that same index order. deserialize accepts elements in any order the decoder reports
 * them. It passes a bit mask of the elements it saw, with both values, to the journal constructor.
 * serialize writes both elements every time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class)
internal object LocalRuntimeRollbackJournalSerializer : GeneratedSerializer<LocalRuntimeRollbackJournal> {
    /**
     * The serial name given here is the type name formats see, and the element indexes come from
     * declaration order.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.dalvaro.andcode.runtime.local.LocalRuntimeRollbackJournal") {
            element("currentVersion", serializer<String>().descriptor, isOptional = false)
            element("targetVersion", serializer<String>().descriptor, isOptional = false)
        }

    /**
     * Returned in descriptor order, one String serializer per element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(serializer<String>(), serializer<String>())
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun deserialize(decoder: Decoder): LocalRuntimeRollbackJournal {
        val descriptor = descriptor
        val compositeInput = decoder.beginStructure(descriptor)
        var decodeElementIndex: Int
        // Bit 1 marks currentVersion as read and bit 2 marks targetVersion; input holding only
        // targetVersion ends with bitMask 2 and currentVersion still null.
        var bitMask = 0
        var currentVersion: String? = null
        var targetVersion: String? = null
        var decoding = true

        while (decoding) {
            decodeElementIndex = compositeInput.decodeElementIndex(descriptor)
            // Any index other than 0, 1 or DECODE_DONE throws UnknownFieldException, so unexpected
            // elements are not skipped here.
            when (decodeElementIndex) {
                CompositeDecoder.DECODE_DONE -> decoding = false
                0 -> {
                    currentVersion = compositeInput.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    targetVersion = compositeInput.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }

        compositeInput.endStructure(descriptor)
        // Missing elements are not checked in this method; the mask and the nullable values go
        // straight to the journal constructor.
        return LocalRuntimeRollbackJournal(bitMask, currentVersion, targetVersion)
    }

    override fun serialize(
        encoder: Encoder,
        value: LocalRuntimeRollbackJournal,
    ) {
        val descriptor = descriptor
        val compositeOutput = encoder.beginStructure(descriptor)
        // Both elements are written in index order with no optional-field skipping, so output
        // always holds both versions.
        compositeOutput.encodeStringElement(descriptor, 0, value.currentVersion)
        compositeOutput.encodeStringElement(descriptor, 1, value.targetVersion)
        compositeOutput.endStructure(descriptor)
    }
}
