/*
 * Holds the result of one runtime tool check: id, label, availability and detail text.
 */
package app.runtime

internal data class LocalRuntimeToolCheck(
  val id: String,
  val label: String,
  val available: Boolean,
  val detail: String,
)
