/*
 * Checks the pure transcript helpers: parseMarkdown turning text into blocks, parseInlines
 * splitting inline marks, transcriptRows grouping a message's parts into rows, summarize counting
 * tool activity, and actionTarget deciding what a long press may do with a row.
 */
package app.chat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How message text becomes markdown blocks, and messages become transcript rows with their long-press actions. */
class TranscriptRulesTest {
    @Test
    fun markdownBlocks() {
        // One input covers every block kind, so the seven-block count below also proves no extra
        // blocks are produced.
        val blocks = parseMarkdown(
            """
            # Plan
            First **bold** and `code`, a [link](https://x.dev).

            ```kotlin
            val a = 1

            val b = 2
            ```
            - one
            - two
            1. first
            > quoted
            | A | B |
            |---|:-:|
            | 1 | 2 | 3 |
            """.trimIndent()
        )
        // A heading comes out as a paragraph of bold text.
        assertEquals(Paragraph(listOf(Bold(listOf(Plain("Plan"))))), blocks[0])
        assertEquals(
            Paragraph(listOf(Plain("First "), Bold(listOf(Plain("bold"))), Plain(" and "), Code("code"), Plain(", a "), Link("link", "https://x.dev"), Plain("."))),
            blocks[1],
        )
        // A blank line inside a fence stays in the code.
        assertEquals(CodeBlock("val a = 1\n\nval b = 2", "kotlin"), blocks[2])
        // Each list item is a list of blocks, here one paragraph each.
        assertEquals(BulletList(listOf(listOf(Paragraph(listOf(Plain("one")))), listOf(Paragraph(listOf(Plain("two")))))), blocks[3])
        assertEquals(OrderedList(listOf(listOf(Paragraph(listOf(Plain("first")))))), blocks[4])
        assertEquals(Blockquote(listOf(Plain("quoted"))), blocks[5])
        // Header cells come from the first row, and the alignment row adds no data. A body row
        // with three cells keeps all three even though the header has two.
        assertEquals(Table(listOf(listOf(Plain("A")), listOf(Plain("B"))), listOf(listOf(listOf(Plain("1")), listOf(Plain("2")), listOf(Plain("3"))))), blocks[6])
        assertEquals(7, blocks.size)
    }

    @Test
    fun inlineMarkup() {
        // Single stars give italics and double tildes give strikethrough, with the space between
        // kept as plain text.
        assertEquals(listOf(ItalicInline(listOf(Plain("it"))), Plain(" "), Strikethrough(listOf(Plain("gone")))), parseInlines("*it* ~~gone~~"))
        assertEquals(listOf(ImageInline("shot", "a.png")), parseInlines("![shot](a.png)"))
        // Underscores inside words and lone stars are text; nothing is lost from an unclosed mark.
        assertEquals(listOf(Plain("snake_case_name and 2 * 3 and **open")), parseInlines("snake_case_name and 2 * 3 and **open"))
    }

    @Test
    fun rowsAndTheirActions() {
        val user = ChatMessage(id = "u1", isUser = true, parts = listOf(TextPart("t", "hi")))
        // A running bash tool step.
        val tool = ToolPart("k", "bash", ToolStatus.RUNNING, "ls", "ls", null, false, null, emptyList())
        val answer = ChatMessage(
            id = "a1", isUser = false,
            parts = listOf(ReasoningPart("r", "thinking"), tool, TextPart("t1", "Here"), ErrorInfo("e", "failed"), TextPart("t2", " ")),
        )
        val rows = transcriptRows(listOf(user, answer))

        // The reasoning and the tool step merge into one activity row, the text becomes the body,
        // the error gets its own row, and the blank text part adds no row.
        assertEquals(listOf(UserMessage::class, ActivityItem::class, MessageBody::class, ErrorPart::class), rows.map { it::class })
        assertEquals(listOf(ReasoningPart("r", "thinking"), tool), (rows[1] as ActivityItem).parts)
        // One bash call, one step in all, so the kind is TOOL.
        assertEquals(ActivitySummary(mapOf("bash" to 1), 1, ActivityKind.TOOL, false), summarize((rows[1] as ActivityItem).parts))
        // Only the last prompt can be taken back, and only while no turn runs; an answer can only be copied.
        assertEquals(MessageActionTarget("u1", "hi", true), actionTarget(rows[0], "u1", working = false))
        assertEquals(false, actionTarget(rows[0], "u1", working = true)!!.canEdit)
        assertEquals(false, actionTarget(rows[0], "u2", working = false)!!.canEdit)
        assertEquals(MessageActionTarget("a1", "Here", false), actionTarget(rows[2], "u1", working = false))
        // An activity row has no long-press actions.
        assertNull(actionTarget(rows[1], "u1", working = false))
    }
}
