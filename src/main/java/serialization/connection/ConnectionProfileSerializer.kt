// Relies on kotlinx.serialization's internal descriptor and primitive serializers.
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package serialization.connection

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.util.UUID

object ConnectionProfileSerializer : GeneratedSerializer<ConnectionProfile> {
    /**
     * The seven elements are listed in index order. The boolean marks each as optional, so only
     * indices 1 and 2 must appear in the input.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.andcode.data.connection.ConnectionProfile",
            this,
            7).apply {
            addElement("", true)
            addElement("name", false)
            addElement("baseUrl", false)
            addElement("username", true)
            addElement("password", true)
            addElement("allowInsecureLan", true)
            addElement("pinSha256", true)
        }

    /**
     * The order must match the descriptor indices. Password and pinSha256 are the nullable ones,
     * matching how deserialize reads indices 4 and 6.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val nullableString = StringSerializer.nullable
        val nullablePinSha256 = StringSerializer.nullable

        return arrayOf(StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            nullableString,
            BooleanSerializer,
            nullablePinSha256)
    }

    /**
     * ConnectionProfile has no type parameters, so no serializers are supplied here.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY

    /**
     * Reads elements in whatever order the decoder yields them, storing each in a local and
     * setting bit 1 shl index in readFieldCount. It then builds the profile, with defaults for any
     * bit left unset.
     */
    override fun deserialize(decoder: Decoder): ConnectionProfile =
        decoder.beginStructure(descriptor).run {

            var isReadDecodeLoop = true
            var index = -1
            var readFieldCount = 0

            // The locals start null and are only relied on after their bit is checked below.
            var id: String? = null
            var name: String? = null
            var baseUrl: String? = null
            var username: String? = null
            var password: String? = null
            // Stays false if index 5 never appears, which makes false the default.
            var allowInsecureLan: Boolean = false
            var pinSha256: String? = null

            while (isReadDecodeLoop) {
                // -1 signals that no elements remain. A repeated index simply overwrites the
                // earlier value.
                index = decodeElementIndex(descriptor)
                when (index) {
                    -1 -> {
                        isReadDecodeLoop = false
                    }
                    0 -> {
                        // For example, reading id, name and baseUrl sets bit values 1, 2 and 4,
                        // giving readFieldCount 7.
                        id = decodeStringElement(descriptor, index)
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    1 -> {
                        name = decodeStringElement(descriptor, index)
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    2 -> {
                        baseUrl = decodeStringElement(descriptor, index)
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    3 -> {
                        username = decodeStringElement(descriptor, index)
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    4 -> {
                        // The current value is passed as the previous one. A null in the input
                        // leaves password null and still sets bit value 16.
                        password = decodeNullableSerializableElement(descriptor,
                                                                     index,
                                                                     StringSerializer,
                                                                     password) as String?
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    5 -> {
                        allowInsecureLan = decodeBooleanElement(descriptor, index)
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    6 -> {
                        pinSha256 = decodeNullableSerializableElement(descriptor,
                                                                      index,
                                                                      StringSerializer,
                                                                      pinSha256) as String?
                        readFieldCount = readFieldCount or (1 shl index)
                    }
                    else -> {
                        // Any index outside 0..6 aborts decoding instead of being skipped.
                        throw UnknownFieldException(index)
                    }
                }
            }
            // endStructure must follow the loop so the decoder finishes the composite before the
            // profile is built.
            endStructure(descriptor)

            // name and baseUrl (bits 2 and 4) are the only elements without a default.
            if ((readFieldCount and 6) != 6) throwMissingFieldException(readFieldCount, 6, descriptor)
            // With mask 6, a profile missing baseUrl after id and name were read has
            // readFieldCount 3, and 3 and 6 is 2, so throwMissingFieldException fires. When bit 1
            // is clear, a fresh random UUID string becomes the id, and a missing username becomes
            // the fixed default. The non-null assertions on id, name, baseUrl and username run
            // only once their bits are known to be set.
            return ConnectionProfile(id = if (readFieldCount and 1 == 0) UUID.randomUUID().toString() else id!!,
                                     name = name!!,
                                     baseUrl = baseUrl!!,
                                     username = if (readFieldCount and 8 == 0) "opencode" else username!!,
                                     password = password,
                                     allowInsecureLan = allowInsecureLan,
                                     pinSha256 = pinSha256)
        }

    /**
     * Writing is delegated to ConnectionProfile.writeSelf with this composite encoder and
     * descriptor. endStructure then closes the structure opened by beginStructure.
     */
    override fun serialize(encoder: Encoder, value: ConnectionProfile) =
        encoder.beginStructure(descriptor).run {
            ConnectionProfile.writeSelf(value, this, descriptor)
            endStructure(descriptor)
        }
}
