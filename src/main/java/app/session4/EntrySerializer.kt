/*
 * Encodes an Entry as a two-element structure, with the version string at index 0 and the catalog
 * at index 1, and decodes it back. The descriptor fixes both element indices and the serial name.
 * serialize writes the elements in index order, while deserialize accepts them in whatever order
 * the decoder reports and builds an Entry only once both have been seen.
 */
package app.session4

import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object EntrySerializer : KSerializer<Entry> {
    /**
     * This serial name is also the one reported by the MissingFieldException below.
     */
    override val descriptor = buildClassSerialDescriptor(
        "com.dalvaro.andcode.data.repository.ProviderCatalogCache.Entry"
    ) {
        element<String>("version")
        element("catalog", ProviderCatalog.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: Entry) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.version)
            encodeSerializableElement(
                descriptor,
                1,
                ProviderCatalog.serializer(),
                value.catalog,
            )
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun deserialize(decoder: Decoder): Entry = decoder.decodeStructure(descriptor) {
        var version: String? = null
        var catalog: ProviderCatalog? = null
        while (true) {
            // Indices follow the descriptor's element order, not the order of fields in the input.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> version = decodeStringElement(descriptor, 0)
                // The catalog decoded so far is passed as the previous value; it is null the first
                // time, and it is passed again if the element repeats.
                1 -> catalog = decodeSerializableElement(
                    descriptor,
                    1,
                    ProviderCatalog.serializer(),
                    catalog,
                )

                // DECODE_DONE ends the loop, and any other index outside the descriptor means the
                // input does not match it.
                CompositeDecoder.DECODE_DONE -> break
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // Both fields are required.
        if (version == null || catalog == null) {
            // Lists every missing name; for example, input holding only a version reports
            // [catalog].
            throw MissingFieldException(
                listOfNotNull(
                    if (version == null) "version" else null,
                    if (catalog == null) "catalog" else null,
                ),
                descriptor.serialName,
            )
        }
        Entry(
            version = version,
            catalog = catalog,
        )
    }
}
