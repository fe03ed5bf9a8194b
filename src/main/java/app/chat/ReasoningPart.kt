/*
 * Identifiable reasoning text with an id, printed as Reasoning(...).
 */
package app.chat

data class ReasoningPart(
    override val id: String,
    val text: String,
) : Identifiable {
    override fun toString(): String = "Reasoning(id=$id, text=$text)"
}
