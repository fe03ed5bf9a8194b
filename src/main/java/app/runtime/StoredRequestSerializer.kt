/*
 * Encodes and decodes StoredRequest as a nine-field structure under the descriptor's serial name.
 * Decoding accepts fields in any order and records each one seen as a bit in bits0. It then throws
 * MissingFieldException for absent required fields (kind, requestId, androidSessionId, toolName)
 * and fills absent optional ones with defaults. Encoding always writes the four required fields.
 * Each optional field is written only when it differs from its default or the encoder is set to
 * encode defaults. Element indices 0 to 8 must match across the descriptor, childSerializers and
 * both methods.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object StoredRequestSerializer : GeneratedSerializer<StoredRequest> { override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.ClaudePermissionBridge.StoredRequest", this, 9).apply {
            // The boolean after each name marks the element optional. v, claudeSessionId,
            // toolInput, permissionLabel and createdAtMs may be absent; the other four must be
            // present.
            addElement("v", true)
            addElement("kind", false)
            addElement("requestId", false)
            addElement("androidSessionId", false)
            addElement("claudeSessionId", true)
            addElement("toolName", false)
            addElement("toolInput", true)
            addElement("permissionLabel", true)
            addElement("createdAtMs", true)
        }
 /**
  * Serializers are listed in element order. Only claudeSessionId accepts null, and toolInput takes
  * any JSON value, not just objects.
  */
 override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer().nullable, String.serializer(), JsonElement.serializer(), String.serializer(), Long.serializer())

    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()

    override fun deserialize(decoder: Decoder): StoredRequest {
        val dec = decoder.beginStructure(descriptor)
        var kind: String? = null
        var requestId: String? = null
        var androidSessionId: String? = null
        var claudeSessionId: String? = null
        var toolName: String? = null
        var toolInput: JsonElement? = null
        var permissionLabel: String? = null
        var createdAtMs: Long? = null
        var v: Int? = null
        // Bits 0x1 through 0x100 match elements 0 through 8. For example, a record with only the
        // four required keys leaves bits0 as 0x2|0x4|0x8|0x20 = 0x2E.
        var bits0 = 0

        loop@ while (true) {
            // Index -1 means the structure has no more fields; any other index outside 0..8 is
            // rejected.
            when (val index = dec.decodeElementIndex(descriptor)) {
                0 -> { v = dec.decodeIntElement(descriptor, 0); bits0 = bits0 or 0x1 }
                1 -> { kind = dec.decodeStringElement(descriptor, 1); bits0 = bits0 or 0x2 }
                2 -> { requestId = dec.decodeStringElement(descriptor, 2); bits0 = bits0 or 0x4 }
                3 -> { androidSessionId = dec.decodeStringElement(descriptor, 3); bits0 = bits0 or 0x8 }
                4 -> { claudeSessionId = dec.decodeNullableSerializableElement(descriptor, 4, String.serializer(), claudeSessionId); bits0 = bits0 or 0x10 }
                5 -> { toolName = dec.decodeStringElement(descriptor, 5); bits0 = bits0 or 0x20 }
                6 -> { toolInput = dec.decodeSerializableElement(descriptor, 6, JsonElement.serializer(), toolInput); bits0 = bits0 or 0x40 }
                7 -> { permissionLabel = dec.decodeStringElement(descriptor, 7); bits0 = bits0 or 0x80 }
                8 -> { createdAtMs = dec.decodeLongElement(descriptor, 8); bits0 = bits0 or 0x100 }
                -1 -> break@loop
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // Absent optional fields take defaults: v becomes 1, claudeSessionId null, toolInput an
        // empty JSON object and permissionLabel empty. createdAtMs becomes the clock time at
        // decode, so the same stored text without it can decode to different timestamps.
        return StoredRequest(
            v = if (bits0 and 0x1 == 0) 1 else v!!,
            kind = if (bits0 and 0x2 == 0) throw MissingFieldException("kind", descriptor.serialName) else kind!!,
            requestId = if (bits0 and 0x4 == 0) throw MissingFieldException("requestId", descriptor.serialName) else requestId!!,
            androidSessionId = if (bits0 and 0x8 == 0) throw MissingFieldException("androidSessionId", descriptor.serialName) else androidSessionId!!,
            claudeSessionId = if (bits0 and 0x10 == 0) null else claudeSessionId,
            toolName = if (bits0 and 0x20 == 0) throw MissingFieldException("toolName", descriptor.serialName) else toolName!!,
            toolInput = if (bits0 and 0x40 == 0) JsonObject(mapOf()) else toolInput!!,
            permissionLabel = if (bits0 and 0x80 == 0) "" else permissionLabel!!,
            createdAtMs = if (bits0 and 0x100 == 0) System.currentTimeMillis() else createdAtMs!!,
        )
    }

    override fun serialize(encoder: Encoder, value: StoredRequest) {
        val enc = encoder.beginStructure(descriptor)

        // v is omitted when it is 1, matching the decode default.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || value.v != 1) {
            enc.encodeIntElement(descriptor, 0, value.v)
        }

        // Required fields are written unconditionally, in index order.
        enc.encodeStringElement(descriptor, 1, value.kind)

        enc.encodeStringElement(descriptor, 2, value.requestId)

        enc.encodeStringElement(descriptor, 3, value.androidSessionId)

        if (enc.shouldEncodeElementDefault(descriptor, 4) || value.claudeSessionId != null) {
            enc.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.claudeSessionId)
        }

        enc.encodeStringElement(descriptor, 5, value.toolName)

        // toolInput is compared by value with an empty JsonObject, so an empty object is left out
        // and decodes back to the same default.
        if (enc.shouldEncodeElementDefault(descriptor, 6) || value.toolInput != JsonObject(emptyMap())) {
            enc.encodeSerializableElement(descriptor, 6, JsonElement.serializer(), value.toolInput)
        }

        if (enc.shouldEncodeElementDefault(descriptor, 7) || value.permissionLabel != "") {
            enc.encodeStringElement(descriptor, 7, value.permissionLabel)
        }

        // createdAtMs is compared with the clock reading taken here. It is therefore written
        // unless it equals the current millisecond or defaults are forced.
        if (enc.shouldEncodeElementDefault(descriptor, 8) || value.createdAtMs != System.currentTimeMillis()) {
            enc.encodeLongElement(descriptor, 8, value.createdAtMs)
        }
        enc.endStructure(descriptor)
    }
}
