/*
 * Holds one parsed runtime response, with every field defaulting to empty or null and turnFinished
 * defaulting to false.
 */
package app.runtime

data class ParsedResponse(
    val events: List<RuntimeEvent> = emptyList(),
    val messages: List<ChatMessage> = emptyList(),
    val conversationId: String? = null,
    val resolvedModel: String? = null,
    val finalText: String? = null,
    val turnFinished: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Prints the label "Parsed" instead of the class name.
     */
    override fun toString(): String =
        "Parsed(events=$events, messages=$messages, conversationId=$conversationId, resolvedModel=$resolvedModel" +
            ", finalText=$finalText, turnFinished=$turnFinished, errorMessage=$errorMessage)"
}
