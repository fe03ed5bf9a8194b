package app.chat

/**
 * Pairs a ChatMessage with an id that overrides Identifiable2's id.
 */
internal data class UserMessage(override val id: String, val message: ChatMessage) : Identifiable2
