/*
 * Converts GitHubAccount to and from kotlinx.serialization formats with a hand-written two-field
 * structure: a required login string and an optional, nullable name. The descriptor lists the
 * fields in order, and both deserialize and serialize address them by indices 0 and 1. Decoding
 * loops over element indices until the decoder reports the end, then checks that login was seen.
 */
package app.settings3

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

@OptIn(InternalSerializationApi::class)
object GitHubAccountSerializer : GeneratedSerializer<GitHubAccount> {
    /**
     * The element count 2 must equal the number of addElement calls that follow.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.andcode.feature.settings.GitHubAccount", this, 2).apply {
            addElement("login", false)
            // The true flag marks name as optional, so input without it decodes with name left
            // null.
            addElement("name", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): GitHubAccount {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var login: String?
        var name: String?
        login = null
        name = null
        var done = true
        // Bit mask of the elements that were read: 0x1 for login and 0x2 for name. For example,
        // input with only login gives 1. The mask is checked for login before GitHubAccount is built.
        var seen0 = 0
        // Elements are read in whatever order the decoder reports them; -1 ends the loop, and any
        // index other than 0 or 1 raises UnknownFieldException.
        while (done) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> {
                    done = false
                }

                0 -> {
                    login = composite.decodeStringElement(descriptor, 0)
                    seen0 = seen0 or 0x1
                }

                1 -> {
                    name = composite.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        name,
                    )
                    seen0 = seen0 or 0x2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // With input holding only name, seen0 is 2, and 2 and 1 is 0, so the missing-field
        // exception is thrown before login!! runs.
        if ((seen0 and 0x1) != 0x1) throwMissingFieldException(seen0, 0x1, descriptor)
        return GitHubAccount(login!!, name)
    }

    override fun serialize(encoder: Encoder, value: GitHubAccount) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.login)
        // When name is null and the format does not ask for defaults, the field is left out, which
        // decoding accepts because name is optional.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.name != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                value.name,
            )
        }
        composite.endStructure(descriptor)
    }

    /**
     * GitHubAccount has no type parameters, so there are no serializers to return.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
