/*
 * Turns a SystemPromptState into a two-field structure and back, for any kotlinx.serialization
 * format. The deserialize method loops over whatever elements the input holds and then builds the
 * state. The serialize method writes each field only when it differs from its default or when the
 * format asks for defaults. The file-level suppression lets the serializer use the library's
 * internal descriptor and serializer types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** Generated serializer for [SystemPromptState]. */
@OptIn(InternalSerializationApi::class)
internal object SystemPromptStateSerializer : GeneratedSerializer<SystemPromptState> {
  /**
   * Declares the serial name and two elements, both marked optional so a decoder accepts input
   * that leaves them out. The order of the declarations fixes indexes 0 and 1, which deserialize
   * and serialize rely on.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.sampledev.andcode.runtime.local.SystemPromptState", this, 2).apply {
    addElement("customPresets", true)
    addElement("selectedPresetId", true)
  }
  private val customPresetsSerializer = ListSerializer(SystemPromptPreset.serializer())
  /**
   * Element 0 is a list of presets; element 1 is a nullable String.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(customPresetsSerializer, String.serializer().nullable)
  override fun deserialize(decoder: Decoder): SystemPromptState {
    val descriptor = descriptor
    val input = decoder.beginStructure(descriptor)
    var customPresets: List<SystemPromptPreset>? = null
    var selectedPresetId: String? = null
    var decodeMore = true
    while (decodeMore) {
      // Formats may give elements in any order, so indexes are read until DECODE_DONE. An index
      // outside 0 and 1 throws UnknownFieldException.
      when (val elementIndex = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> decodeMore = false
        0 -> { customPresets = input.decodeSerializableElement(descriptor, 0, customPresetsSerializer, customPresets) }
        1 -> { selectedPresetId = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), selectedPresetId) }
        else -> throw UnknownFieldException(elementIndex)
      }
    }
    // Closes the structure only after every element has been read, letting the decoder finish its
    // own bookkeeping.
    input.endStructure(descriptor)
    // Absent fields fall back to their defaults: an empty preset list and no selection.
    return SystemPromptState(customPresets ?: emptyList(), selectedPresetId)
  }
  override fun serialize(encoder: Encoder, value: SystemPromptState) {
    val output = encoder.beginStructure(descriptor)
    // A field equal to its default is skipped unless the format wants defaults. For example, a
    // state with no presets and no selection encodes as an empty structure, {} in JSON.
    if (output.shouldEncodeElementDefault(descriptor, 0) || value.customPresets != emptyList<SystemPromptPreset>()) {
      output.encodeSerializableElement(descriptor, 0, customPresetsSerializer, value.customPresets)
    }
    if (output.shouldEncodeElementDefault(descriptor, 1) || value.selectedPresetId != null) {
      output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.selectedPresetId)
    }
    output.endStructure(descriptor)
  }
  /**
   * SystemPromptState has no type parameters, so there are no type-argument serializers to report.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
