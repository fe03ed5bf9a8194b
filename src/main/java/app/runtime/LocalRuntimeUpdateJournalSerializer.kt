/*
 * Reads and writes RuntimeUpdateJournal as five required elements: oldVersion, newVersion,
 * candidateFileName, candidateMetadataFileName and hadRollback. deserialize accepts the elements
 * in any order, stores each in a local and sets one bit per element in a mask. After the structure
 * ends the mask must equal 31 or a missing-field error is thrown, so the constructor only ever
 * gets a full record. serialize writes all five in index order with no defaults skipped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object LocalRuntimeUpdateJournalSerializer : GeneratedSerializer<RuntimeUpdateJournal> {
    /**
     * Every element is marked non-optional, so the descriptor reports none as skippable.
     */
    private val serialDescriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.LocalRuntimeUpdateJournal", this, 5).apply {
            addElement("oldVersion", false)
            addElement("newVersion", false)
            addElement("candidateFileName", false)
            addElement("candidateMetadataFileName", false)
            addElement("hadRollback", false)
        }

    override val descriptor: SerialDescriptor
        get() = serialDescriptor

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Serializer order must match descriptor indices 0 to 4.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            BooleanSerializer,
        )

    override fun deserialize(decoder: Decoder): RuntimeUpdateJournal {
        val descriptor = serialDescriptor
        val input = decoder.beginStructure(descriptor)

        var shouldContinue = true
        // Five bits, one per element; 31 is 0b11111. A journal lacking hadRollback ends with 15
        // and is rejected.
        var index = 0
        var oldVersion: String? = null
        var newVersion: String? = null
        var candidateFileName: String? = null
        var candidateMetadataFileName: String? = null
        // Although initialized to false, hadRollback still has to appear in the input to pass the
        // mask check.
        var hadRollback = false

        while (shouldContinue) {
            // Any index outside 0..4 throws UnknownFieldException.
            when (val state = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    oldVersion = input.decodeStringElement(descriptor, 0)
                    index = index or (1 shl 0)
                }
                1 -> {
                    newVersion = input.decodeStringElement(descriptor, 1)
                    index = index or (1 shl 1)
                }
                2 -> {
                    candidateFileName = input.decodeStringElement(descriptor, 2)
                    index = index or (1 shl 2)
                }
                3 -> {
                    candidateMetadataFileName = input.decodeStringElement(descriptor, 3)
                    index = index or (1 shl 3)
                }
                4 -> {
                    hadRollback = input.decodeBooleanElement(descriptor, 4)
                    index = index or (1 shl 4)
                }
                else -> throw UnknownFieldException(state)
            }
        }

        input.endStructure(descriptor)
        // Every element must have been seen before the values go to the constructor.
        if ((index and 31) != 31) throwMissingFieldException(index, 31, descriptor)
        // The non-null assertions rely on the full-mask check above.
        return RuntimeUpdateJournal(
            oldVersion!!,
            newVersion!!,
            candidateFileName!!,
            candidateMetadataFileName!!,
            hadRollback,
        )
    }

    /**
     * Writes every field, including a false hadRollback, so the output passes the mask check when
     * read back.
     */
    override fun serialize(encoder: Encoder, value: RuntimeUpdateJournal) {
        val descriptor = serialDescriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.oldVersion)
        output.encodeStringElement(descriptor, 1, value.newVersion)
        output.encodeStringElement(descriptor, 2, value.candidateFileName)
        output.encodeStringElement(descriptor, 3, value.candidateMetadataFileName)
        output.encodeBooleanElement(descriptor, 4, value.hadRollback)
        output.endStructure(descriptor)
    }
}
