/*
 * Reads and writes GitHubRepo values by hand against a five-element descriptor: decoding loops
 * over the element indices reported by the decoder, records in a bitmask which ones arrived, and
 * checks that the three required ones are present before building the object. Encoding always
 * writes the three strings and writes the two optional fields only when they differ from their
 * defaults or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings3

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object GitHubRepoSerializer : GeneratedSerializer<GitHubRepo> {
		/**
		 * The element names given here are the keys the format reads and writes, so the snake_case
		 * names differ from the Kotlin property names.
		 */
		override val descriptor: SerialDescriptor = 
			PluginGeneratedSerialDescriptor("com.example.andcode.feature.settings.GitHubRepo", this, 5).apply {
				addElement("name", false)
				addElement("full_name", false)
				addElement("clone_url", false)
				// The second argument marks an element optional: private and updated_at may be
				// missing, and the constructor then gets false and null.
				addElement("private", true)
				addElement("updated_at", true)
			}

		/**
		 * The order must match the element indices 0 to 4 of the descriptor; only updated_at is
		 * nullable.
		 */
		override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer(), Boolean.serializer(), String.serializer().nullable)

override fun deserialize(decoder: Decoder): GitHubRepo = decoder.decodeStructure(descriptor) {
			// Bit n is set once element n has been read, e.g. name and clone_url alone give 0x1 or
			// 0x4 = 0x5.
			var bitMask0 = 0
			lateinit var name: String
			lateinit var fullName: String
			lateinit var cloneUrl: String
			var isPrivate = false
			var updatedAt: String? = null
			var readAll = true
			while(readAll) {
				val index = decodeElementIndex(descriptor)
				when(index) {
					0 -> {
						name = decodeStringElement(descriptor, 0)
						bitMask0 = bitMask0 or 0x1
					}
					1 -> {
						fullName = decodeStringElement(descriptor, 1)
						bitMask0 = bitMask0 or 0x2
					}
					2 -> {
						cloneUrl = decodeStringElement(descriptor, 2)
						bitMask0 = bitMask0 or 0x4
					}
					3 -> {
						isPrivate = decodeBooleanElement(descriptor, 3)
						bitMask0 = bitMask0 or 0x8
					}
					4 -> {
						// The previous value is passed in case the same key appears twice.
						updatedAt = decodeNullableSerializableElement(descriptor, 4, String.serializer(), updatedAt)
						bitMask0 = bitMask0 or 0x10
					}
					// DECODE_DONE ends the loop; any index outside 0 to 4 fails the whole decode.
					CompositeDecoder.DECODE_DONE -> readAll = false
					else -> throw SerializationException("An unknown field for index $index")
				}
			}
			// name, full_name and clone_url are required
			if ((bitMask0 and 0x7) != 0x7) throwMissingFieldException(bitMask0, 0x7, descriptor)
			// The mask check above is what makes reading the three lateinit values safe here; with
			// mask 0x5 the check throws, naming the missing full_name.
			GitHubRepo(name, fullName, cloneUrl, isPrivate, updatedAt)
	}

		override fun serialize(encoder: Encoder, value: GitHubRepo) = encoder.encodeStructure(descriptor) {
			encodeStringElement(descriptor, 0, value.name)
			encodeStringElement(descriptor, 1, value.fullName)
			encodeStringElement(descriptor, 2, value.cloneUrl)
			// A false isPrivate is skipped unless the format encodes defaults, so it decodes back
			// to the same false.
			if (shouldEncodeElementDefault(descriptor, 3) || value.isPrivate) {
				encodeBooleanElement(descriptor, 3, value.isPrivate)
			}
			if (shouldEncodeElementDefault(descriptor, 4) || value.updatedAt != null) {
				encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.updatedAt)
			}
	}
}
