package editor.commands

import math.MathUtils
import text.AnnotatedText

/**
 * Replaces the current composition with [text], or inserts it at the selection when there is no
 * composition, marks non-empty text as the current composition, and moves the cursor according to
 * [newCursorPosition] relative to the inserted text.
 *
 * A positive [newCursorPosition] is relative to the end of [text] minus one, so a value of `1`
 * places the cursor just after the text. Zero or a negative value is relative to the start of
 * [text], so a value of `0` places the cursor just **before** it. The result is clamped to the
 * bounds of the buffer.
 *
 * Next, [newCursorPosition] information is based upon the length of [text]. For example, if you
 * replace a n-letter word with a m-letter word for the composition, the cursor is placed based solely
 * on `m`, not `n`.
 *
 * @property text The text to compose.
 * @property newCursorPosition The new cursor position, relative to the inserted text.
 */
internal class SetComposingTextCommand(
    rawText: String,
    val newCursorPosition: Int
) : EditCommand {

    val text = AnnotatedText(rawText)

    override fun apply(state: EditorState) {
        val compositionStart = state.compositionStart
        // -1 means there is no composition, so the text goes over the selection instead.
        if (compositionStart != -1) {
            // The start is kept in a local so the new composition span is measured from the same
            // offset the replacement used.
            state.replace(text.text, compositionStart, state.compositionEnd)

            // Empty text leaves no composition mark.
            if (text.text.isNotEmpty()) {
                state.setComposition(compositionStart, compositionStart + text.text.length)
            }
        } else {
            val selectionStart = state.selectionStart
            state.replace(text.text, selectionStart, state.selectionEnd)

            if (text.text.isNotEmpty()) {
                state.setComposition(selectionStart, selectionStart + text.text.length)
            }
        }

        // A non-collapsed selection falls back to -1 as the base, and the clamp below then pins
        // the result to 0.
        val oldCursorPosition = if (state.selectionStart == state.selectionEnd) state.selectionEnd else -1
        // If the caret ends after "abc" at 8, a value of 1 gives 8, 2 gives 9, 0 gives 5 (the
        // start) and -1 gives 4.
        val newCursorPositionBounded = 
            if (newCursorPosition > 0) oldCursorPosition + newCursorPosition - 1
            else oldCursorPosition + newCursorPosition - text.text.length

        // Both ends get the same clamped value, so the result is always a collapsed caret inside
        // the buffer.
        state.setSelection(
            MathUtils.clamp(newCursorPositionBounded, 0, state.buffer.length()),
            MathUtils.clamp(newCursorPositionBounded, 0, state.buffer.length())
        )
    }

    /**
     * Only the raw string and cursor offset are compared. hashCode uses the same two fields to
     * stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetComposingTextCommand) return false
        if (text.text != other.text.text) return false
        if (newCursorPosition != other.newCursorPosition) return false
        return true
    }

    override fun hashCode(): Int {
        var result = text.text.hashCode()
        result = 31 * result + newCursorPosition
        return result
    }

    override fun toString(): String {
        return "SetComposingTextCommand(text='${text.text}', newCursorPosition=$newCursorPosition)"
    }
}
