/*
 * Links a body id to its message id and an AgentHost part.
 */
package app.chat

data class MessageBody(
    override val id: String,
    val messageId: String,
    val part: AgentHost
) : Identifiable2 {
    override fun toString(): String = "Body(id=$id, messageId=$messageId, part=$part)"
}
