package app.chat

/** An inline node of a markdown paragraph; its id is built from its text. */
interface Inline {
    val id: String
}

typealias MarkdownInlineNode = Inline

/** A block of a markdown message (paragraph, list, quote, code block, table). */
typealias Block = TaggedMarker
