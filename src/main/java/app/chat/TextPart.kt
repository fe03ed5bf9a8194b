package app.chat

data class TextPart(
    override val id: String,
    val text: String,
) : Identifiable

/** The text body that a transcript row shows for an answer. */
typealias AgentHost = TextPart
