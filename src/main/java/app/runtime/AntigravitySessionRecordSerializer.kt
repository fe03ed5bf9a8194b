/*
 * Serializes SessionRecord with kotlinx.serialization's internal GeneratedSerializer and
 * PluginGeneratedSerialDescriptor, so it needs the suppressions and the opt-in. The descriptor,
 * childSerializers, deserialize and serialize all address the eleven elements by the same indices
 * 0–10, so reordering one means reordering all. Decoding reads elements in the order the format
 * supplies them and records a presence bit for each, then builds the record from the values and
 * that mask. Encoding always writes the two required strings and writes each optional element only
 * when the encoder asks for defaults or the value differs from its default.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object AntigravitySessionRecordSerializer :
    GeneratedSerializer<SessionRecord> {

	/**
	 * The flag on each element marks it optional, so only appSessionId and workspace are required;
	 * the element count 11 must equal the number of addElement calls.
	 */
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.AntigravitySessionRecord", this, 11).apply {
			addElement("appSessionId", false)
			addElement("conversationId", true)
			addElement("workspace", false)
			addElement("lastStep", true)
			addElement("createdAt", true)
			addElement("updatedAt", true)
			addElement("model", true)
			addElement("variant", true)
			addElement("permissionMode", true)
			addElement("title", true)
			addElement("archived", true)
		}

	/**
	 * Entry positions match the descriptor indices; only conversationId, model, variant and title
	 * accept null.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
		String.serializer(),
		String.serializer().nullable,
		String.serializer(),
		Long.serializer(),
		Long.serializer(),
		Long.serializer(),
		String.serializer().nullable,
		String.serializer().nullable,
		String.serializer(),
		String.serializer().nullable,
		Boolean.serializer(),
	)

	override fun deserialize(decoder: Decoder): SessionRecord {
		val descriptor = descriptor

		// Each decoded index sets bit (1 shl index), so index 5 sets 32 and a record with only the
		// two required fields yields 1 or 4 = 5.
		var bits = 0
		var appSessionId: String? = null
		var conversationId: String? = null
		var workspace: String? = null
		var lastStep: Long = 0
		var createdAt: Long = 0
		var updatedAt: Long = 0
		var model: String? = null
		var variant: String? = null
		var permissionMode: String? = null
		var title: String? = null
		var archived: Boolean = false

		val input = decoder.beginStructure(descriptor)
		var readingAll = true
		while (readingAll) {
			// Any index outside 0–10 throws UnknownFieldException; DECODE_DONE ends the loop.
			when (val index = input.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> readingAll = false
				0 -> { appSessionId = input.decodeStringElement(descriptor, 0); bits = bits or 1 }
				// The current value is passed as the previous value for the nullable decode; the
				// same applies to model, variant and title.
				1 -> { conversationId = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), conversationId); bits = bits or 2 }
				2 -> { workspace = input.decodeStringElement(descriptor, 2); bits = bits or 4 }
				3 -> { lastStep = input.decodeLongElement(descriptor, 3); bits = bits or 8 }
				4 -> { createdAt = input.decodeLongElement(descriptor, 4); bits = bits or 16 }
				5 -> { updatedAt = input.decodeLongElement(descriptor, 5); bits = bits or 32 }
				6 -> { model = input.decodeNullableSerializableElement(descriptor, 6, String.serializer(), model); bits = bits or 64 }
				7 -> { variant = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(), variant); bits = bits or 128 }
				8 -> { permissionMode = input.decodeStringElement(descriptor, 8); bits = bits or 256 }
				9 -> { title = input.decodeNullableSerializableElement(descriptor, 9, String.serializer(), title); bits = bits or 512 }
				10 -> { archived = input.decodeBooleanElement(descriptor, 10); bits = bits or 1024 }
				else -> throw UnknownFieldException(index)
			}
		}
		// endStructure is reached only after DECODE_DONE, so the structure is closed once every
		// element has been read.
		input.endStructure(descriptor)

		// Fields that were never decoded keep their initial null, 0 or false, and bitMask1 records
		// which ones were actually present.
		return SessionRecord(
			bitMask1 = bits,
			appSessionId = appSessionId,
			conversationId = conversationId,
			workspace = workspace,
			lastStep = lastStep,
			createdAt = createdAt,
			updatedAt = updatedAt,
			model = model,
			variant = variant,
			permissionMode = permissionMode,
			title = title,
			archived = archived,
		)
	}

	/**
	 * Elements are written in index order, and each optional one is guarded by a default check.
	 */
	override fun serialize(encoder: Encoder, value: SessionRecord) {
		val descriptor = descriptor
		val output = encoder.beginStructure(descriptor)
		output.encodeStringElement(descriptor, 0, value.appSessionId)
		if (output.shouldEncodeElementDefault(descriptor, 1) || value.conversationId != null) {
			output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.conversationId)
		}
		output.encodeStringElement(descriptor, 2, value.workspace)
		if (output.shouldEncodeElementDefault(descriptor, 3) || value.lastStep != 0L) {
			output.encodeLongElement(descriptor, 3, value.lastStep)
		}
		// createdAt is skipped only when defaults are not forced and it equals the clock value
		// read at this call.
		if (output.shouldEncodeElementDefault(descriptor, 4) || value.createdAt != System.currentTimeMillis()) {
			output.encodeLongElement(descriptor, 4, value.createdAt)
		}
		// updatedAt's default is createdAt, so it is written only when the two timestamps differ.
		if (output.shouldEncodeElementDefault(descriptor, 5) || value.updatedAt != value.createdAt) {
			output.encodeLongElement(descriptor, 5, value.updatedAt)
		}
		if (output.shouldEncodeElementDefault(descriptor, 6) || value.model != null) {
			output.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.model)
		}
		if (output.shouldEncodeElementDefault(descriptor, 7) || value.variant != null) {
			output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.variant)
		}
		// permissionMode counts as default when it equals AgentMode.DEFAULT's name.
		if (output.shouldEncodeElementDefault(descriptor, 8) || value.permissionMode != AgentMode.DEFAULT.name) {
			output.encodeStringElement(descriptor, 8, value.permissionMode)
		}
		if (output.shouldEncodeElementDefault(descriptor, 9) || value.title != null) {
			output.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.title)
		}
		// archived is written only when it is true or defaults are forced.
		if (output.shouldEncodeElementDefault(descriptor, 10) || value.archived) {
			output.encodeBooleanElement(descriptor, 10, value.archived)
		}
		output.endStructure(descriptor)
	}

	override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

}
