/*
 * Serializer for StoredResponse. It reads the six fields in whatever order the input gives them
 * and writes the optional ones only when they differ from their defaults, so encoding and then
 * decoding gives the same values back. The suppression at file level lets it use internal kotlinx
 * serialization types such as GeneratedSerializer, PluginGeneratedSerialDescriptor and
 * throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonElement

@OptIn(InternalSerializationApi::class)
object StoredResponseSerializer : GeneratedSerializer<StoredResponse> {
	    /**
	     * The order in which elements are added sets the indexes 0 to 5 that decode and encode
	     * use, so v is 0 and answers is 5. The flag marks an element as optional, which leaves
	     * decision as the only required one.
	     */
	    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.dalvaro.andcode.runtime.local.ClaudePermissionBridge.StoredResponse", this, 6).apply { addElement("v", true); addElement("decision", false); addElement("remember", true); addElement("message", true); addElement("updatedInput", true); addElement("answers", true) }

	    /**
	     * Listed in the same index order as the descriptor; the three nullable fields get nullable
	     * serializers.
	     */
	    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer(), String.serializer(), Boolean.serializer(), String.serializer().nullable, JsonElement.serializer().nullable, JsonElement.serializer().nullable)

	    override fun deserialize(
            decoder: Decoder
        ): StoredResponse {
	        val s: SerialDescriptor = descriptor
	        val c: CompositeDecoder = decoder.beginStructure(s)
	        var version: Int = 0
            // Bit mask of the fields that were present: 1=v, 2=decision, 4=remember, 8=message,
            // 16=updatedInput, 32=answers. For example, {"decision":"allow"} gives mask 2. An
            // absent v takes its default 1; an absent decision is a missing field.
            var mask: Int = 0
	        var remember: Boolean = false
            // Nullable only until the mask check below, so the later non-null assertion cannot
            // fail once bit 2 is set.
            var decision: String? = null
	        var message: String? = null
	        var updatedInput: JsonElement? = null
            var answers: JsonElement? = null
	        var n = 1
	        // Reads until decodeElementIndex returns -1 (no more elements). Any index outside 0 to
	        // 5 throws UnknownFieldException.
	        while (n != 0) { val i: Int = c.decodeElementIndex(s); when (i) { -1 -> n = 0
	                0 -> { version = c.decodeIntElement(s, 0); mask = mask or 1 }
	                1 -> { decision = c.decodeStringElement(s, 1); mask = mask or 2 }
	                2 -> { remember = c.decodeBooleanElement(s, 2); mask = mask or 4 }
	                3 -> { message = c.decodeNullableSerializableElement(s, 3, String.serializer(), message); mask = mask or 8 }
	                4 -> { updatedInput = c.decodeNullableSerializableElement(s, 4, JsonElement.serializer(), updatedInput); mask = mask or 16 }
	                5 -> { answers = c.decodeNullableSerializableElement(s, 5, JsonElement.serializer(), answers); mask = mask or 32 }
	                else -> throw UnknownFieldException(i)
	            }
	        }
	        c.endStructure(s)
	        // An input such as {"v":2} gives mask 1, which has no 2 bit, so decoding fails with a
	        // missing-field error for decision.
	        if ((mask and 2) != 2) throwMissingFieldException(mask, 2, s)
	        return StoredResponse(if (mask and 1 == 0) 1 else version, decision!!, remember, message, updatedInput, answers)
	    }

	    override fun serialize(
            encoder: Encoder,
            value: StoredResponse
        ) {
	        val s: SerialDescriptor = descriptor
	        val c: CompositeEncoder = encoder.beginStructure(s)
	        val version: Int = value.v
	        // Optional elements are written only when the format asks for defaults or the value
	        // differs from the default that decode assumes: 1 for v, false for remember, null for
	        // the rest. For example, v=1 with everything else at its default encodes as just
	        // {"decision":...}.
	        if (c.shouldEncodeElementDefault(s, 0) || version != 1) c.encodeIntElement(s, 0, version)
	        // Written every time because decode requires it.
	        c.encodeStringElement(s, 1, value.decision)
	        val remember: Boolean = value.remember
	        if (c.shouldEncodeElementDefault(s, 2) || remember) c.encodeBooleanElement(s, 2, remember)
	        val message: String? = value.message
	        if (c.shouldEncodeElementDefault(s, 3) || message != null) c.encodeNullableSerializableElement(s, 3, String.serializer(), message)
	        val updatedInput: JsonElement? = value.updatedInput
	        if (c.shouldEncodeElementDefault(s, 4) || updatedInput != null) c.encodeNullableSerializableElement(s, 4, JsonElement.serializer(), updatedInput)
	        val answers: JsonElement? = value.answers
	        if (c.shouldEncodeElementDefault(s, 5) || answers != null) c.encodeNullableSerializableElement(s, 5, JsonElement.serializer(), answers)
	        c.endStructure(s)
	    }

	    /**
	     * StoredResponse has no type parameters, so there are no serializers for them.
	     */
	    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

	}
