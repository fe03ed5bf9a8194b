/*
 * Converts NpmDistDto to and from a structured serial form with three elements: tarball, integrity
 * and optional unpackedSize. deserialize reads elements in whatever order the decoder reports them
 * and records each one as a bit in a mask. It then checks that both required fields are present
 * before building the object. serialize always writes both strings and writes unpackedSize only
 * when it is nonzero or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object NpmDistDtoSerializer : GeneratedSerializer<NpmDistDto> {
  /**
   * The element order here fixes indices 0, 1 and 2 for both directions, and only the third
   * element is marked optional.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
  "com.dalvaro.andcode.runtime.local.CodexReleaseClient.NpmDistDto",
  this, 3).apply {
    addElement("tarball", false)
    addElement("integrity", false)
    addElement("unpackedSize", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      String.serializer(), Long.serializer())

  override fun deserialize(decoder: Decoder): NpmDistDto {
    val input = decoder.beginStructure(descriptor)
    // Bit 1 marks tarball, bit 2 integrity and bit 4 unpackedSize; for example, input with only
    // tarball and unpackedSize leaves seen at 5, and 5 and 3 is 1, so the required check fails.
    var seen = 0
    var tarball: String? = null
    var integrity: String? = null
    // Stays 0 when the input omits unpackedSize.
    var unpackedSize = 0L
    while (true) {
      val index = input.decodeElementIndex(descriptor)
      when (index) {
        CompositeDecoder.DECODE_DONE -> break
        0 -> {
          tarball = input.decodeStringElement(descriptor, 0)
          seen = seen or 1
        }
        1 -> {
          integrity = input.decodeStringElement(descriptor, 1)
          seen = seen or 2
        }
        2 -> {
          unpackedSize = input.decodeLongElement(descriptor, 2)
          seen = seen or 4
        }
        else -> throw UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // tarball and integrity are required
    if ((seen and 3) != 3) {
      // Uses seen against the required mask 3 to report which fields are absent.
      throwMissingFieldException(seen, 3, descriptor)
    }
    // The not-null assertions hold because the mask check above proves both strings were assigned.
    return NpmDistDto(tarball!!, integrity!!, unpackedSize)
  }

  override fun serialize(encoder: Encoder, `value`: NpmDistDto) {
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.tarball)
    output.encodeStringElement(descriptor, 1, value.integrity)
    // A zero size is left out unless the format asks for defaults, which matches the 0 that
    // deserialize assumes when the field is missing.
    if (output.shouldEncodeElementDefault(descriptor, 2) || value.unpackedSize != 0L) {
      output.encodeLongElement(descriptor, 2, value.unpackedSize)
    }
    output.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
