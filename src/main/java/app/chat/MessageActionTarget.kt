/*
 * Immutable value pairing an id and text with a canEdit flag.
 */
package app.chat

data class MessageActionTarget(
    val id: String,
    val text: String,
    val canEdit: Boolean,
)
