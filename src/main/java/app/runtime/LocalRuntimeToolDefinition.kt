/*
 * Immutable value holding a tool's id, label and command string.
 */
package app.runtime

data class LocalRuntimeToolDefinition(
  val id: String,
  val label: String,
  val command: String,
)
