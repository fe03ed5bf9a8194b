/*
 * Turns the markdown inline model into AnnotatedString and draws it as Text. Inlines and TableCell
 * both build their text through annotated. annotated walks nested nodes recursively and applies
 * one SpanStyle for each kind of node.
 */
package app.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

/** Renders the markdown model of chat messages: inline runs and table cells. */
object FolderState {
    /** A run of inline nodes as one text: bold, italic, struck, code and links styled, images as their text. */
    @Composable
    fun Inlines(inlines: List<Inline>, textStyle: TextStyle, color: Color, muted: Color) {
        Text(annotated(inlines, color, muted), style = textStyle)
    }

    /** One table cell: a run of inline nodes, or a blank filler for a short row. */
    @Composable
    fun TableCell(text: Any, textStyle: TextStyle, color: Color, muted: Color) {
        // A cell given as a list is treated as inline nodes, and any element that is not an Inline
        // is dropped by filterIsInstance. Any other value, such as a filler for a short row, is
        // shown as its toString text.
        val content = when (text) {
            is List<*> -> annotated(text.filterIsInstance<Inline>(), color, muted)
            else -> AnnotatedString(text.toString())
        }
        Text(content, Modifier.widthIn(min = 72.dp).padding(horizontal = 6.dp, vertical = 4.dp), style = textStyle.copy(color = color))
    }

    fun annotated(inlines: List<Inline>, color: Color, muted: Color): AnnotatedString = buildAnnotatedString {
        // A local recursive helper: each styled kind opens a span with withStyle and appends its
        // children inside it, so nested styles stack, e.g. italic inside bold gets both weight and
        // slant.
        fun append(node: Inline) {
            // A node of a kind not listed here falls to the else branch and is appended as its id.
            when (node) {
                is Plain -> append(node.text)
                is Bold -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { node.inlines.forEach { append(it) } }
                is ItalicInline -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { node.inlines.forEach { append(it) } }
                is Strikethrough -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                    // Here the children are filtered to Inline before recursing, while Bold and
                    // ItalicInline pass their lists on as they are.
                    node.inlines.filterIsInstance<Inline>().forEach { append(it) }
                }
                is Code -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = muted.copy(alpha = 0.15f))) { append(node.text) }
                is Link -> withStyle(SpanStyle(color = color, textDecoration = TextDecoration.Underline)) { append(node.text) }
                is ImageInline -> withStyle(SpanStyle(color = muted)) { append(node.text) }
                else -> append(node.id)
            }
        }
        inlines.forEach { append(it) }
    }
}
