/*
 * Serializable preset state; missing fields decode to an empty list and no selection.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class SystemPromptState(
  val customPresets: List<SystemPromptPreset> = emptyList(),
  val selectedPresetId: String? = null,
)
