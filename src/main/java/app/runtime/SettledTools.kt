package app.runtime

/**
 * Holds messages and their part events as one value.
 */
internal data class SettledTools(
  val messages: List<OpenCodeMessage>,
  val events: List<MessagePartEvent>,
)
