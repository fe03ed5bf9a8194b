/*
 * Holds one paragraph as a sequence of markdown inline nodes.
 */
package app.chat

data class Paragraph (
        val inlines: List<MarkdownInlineNode>,
) : TaggedMarker
