/*
 * Table node in which each header cell and each row cell is a list of inline nodes.
 */
package app.chat

data class Table (
        val headers: List<List<MarkdownInlineNode>>,
        val rows: List<List<List<MarkdownInlineNode>>>,
) : TaggedMarker
