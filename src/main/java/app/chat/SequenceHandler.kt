/*
 * Interprets a text value in a way chosen by the integer kind and applies it to the argument
 * passed to invoke. Kinds 0 to 4 set the argument's accessibility content description. Kind 6
 * tests a file name for the text, ignoring case, and any kind outside 0 to 6 prepends the text to
 * a string argument. Kind 5 runs each character through the terminal emulator's parser state
 * machine: it writes printable characters into rows, acts on CSI cursor, erase, edit and style
 * sequences, skips OSC strings and passes escape characters to the emulator's processChar. Parser
 * state, cursor, rows and style tables all live on the emulator, so a sequence split across calls
 * carries on in the next call.
 */
package app.chat

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import app.terminal.ParserState
import app.terminal.TerminalColors
import app.terminal.TerminalEmulator
import app.terminal.TerminalRow
import app.terminal.TerminalStyle
import java.io.File

/**
 * Holds text and kind fixed, so one instance works as a callback whose argument type depends on
 * kind; an argument of the wrong type fails at the cast.
 */
internal class SequenceHandler(
    private val text: String,
    private val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Returns a Boolean for kind 6, a concatenated String for kinds outside 0 to 6, and Unit
     * otherwise.
     */
    override fun invoke(p: Any?): Any? {
        when (kind) {
            // Kinds 0 to 4 all do the same thing: the text becomes the content description.
            0, 1, 2, 3, 4 -> (p as SemanticsPropertyReceiver).contentDescription = text
            5 -> {
                val emulator = p as TerminalEmulator
                // Empty text changes nothing, not even the revision counter.
                if (text.isNotEmpty()) {
                    text.forEach { ch ->
                        when (emulator.state) {
                            ParserState.GROUND -> when {
                                // ESC starts an escape; in the ground state, DEL and any control
                                // character not listed here are dropped.
                                ch == '\u001b' -> emulator.state = ParserState.ESCAPE
                                // Carriage return also cancels a pending wrap, so text written
                                // after it overwrites the start of the row instead of moving to
                                // the next line.
                                ch == '\r' -> { emulator.cursorColumn = 0; emulator.wrapPending = false }
                                ch == '\n' || ch == '\u000b' || ch == '\u000c' -> emulator.lineFeed()
                                ch == '\b' -> emulator.setColumn(emulator.cursorColumn - 1)
                                // Moves to the next multiple of 8 but never past the last column:
                                // column 13 goes to 16, and with 80 columns column 78 goes to 79.
                                ch == '\t' -> emulator.setColumn(minOf(((emulator.cursorColumn / 8) + 1) * 8, emulator.columns - 1))
                                ch.code >= 0x20 && ch.code != 0x7f -> {
                                    val c = emulator.columns
                                    // Deferred wrap: a character written in the last column only
                                    // sets wrapPending, and the move to a new line happens when
                                    // the next printable character arrives.
                                    if (emulator.wrapPending) { emulator.cursorColumn = 0; emulator.wrapPending = false; emulator.lineFeed() }
                                    val r = emulator.currentRow()
                                    val col = emulator.cursorColumn
                                    val style = emulator.currentStyleId
                                    r.ensureCapacity(col + 1)
                                    // If the cursor sits beyond the row's length, the gap is
                                    // padded with spaces in style 0 so no cell below the new
                                    // length is left unset.
                                    var k = r.length; while (k < col) { r.chars[k] = ' '; r.styles[k] = 0; k++ }
                                    r.chars[col] = ch; r.styles[col] = style
                                    if (col >= r.length) r.length = col + 1
                                    // Clearing the rendered cache makes the row redraw; every row
                                    // edit below does the same.
                                    r.rendered = null
                                    // Tests the column just written: with 80 columns, writing at
                                    // column 79 sets wrapPending and leaves the cursor on 79.
                                    if (emulator.cursorColumn >= c - 1) emulator.wrapPending = true
                                    else emulator.cursorColumn = col + 1
                                }
                            }
                            // Handling of the character after ESC, including any move into the
                            // CSI, OSC or charset states, is left to the emulator's processChar.
                            ParserState.ESCAPE -> emulator.processChar(ch)
                            ParserState.CSI -> when {
                                // ESC drops the collected sequence and starts a new escape; CAN or
                                // SUB drop it with no action.
                                ch == '\u001b' -> emulator.state = ParserState.ESCAPE
                                ch == '\u0018' || ch == '\u001a' -> emulator.state = ParserState.GROUND
                                ch.code in 0x40..0x7e -> {
                                    emulator.state = ParserState.GROUND
                                    val c = emulator.columns
                                    // Here r is the screen's row count; the row-editing branches
                                    // declare their own r for the current row, so only J mode 1
                                    // reads this value.
                                    val r = emulator.rows
                                    val seq = emulator.sequence.toString()
                                    // private-mode sequences are ignored
                                    if (seq.isNotEmpty() && seq[0] in "?<=>") return@forEach
                                    // Semicolons and colons both separate parameters, and an empty
                                    // or non-numeric field becomes null, so "5;;7" gives 5, null,
                                    // 7.
                                    val params = seq.split(';', ':').map { p -> p.toIntOrNull() }
                                    // A negative value anywhere makes the whole sequence be
                                    // ignored.
                                    if (params.any { it != null && it < 0 }) return@forEach
                                    val n = params.map { it?.coerceAtMost(9999) }
                                    // A missing count and a zero count both mean 1, so ESC [ 0 A
                                    // moves up one row, the same as ESC [ A.
                                    val first = n.firstOrNull()?.coerceAtLeast(1) ?: 1
                                    when (ch) {
                                        'A' -> emulator.setRow(emulator.cursorRow - first)
                                        'B' -> emulator.setRow(emulator.cursorRow + first)
                                        'C' -> emulator.setColumn(emulator.cursorColumn + first)
                                        'D' -> emulator.setColumn(emulator.cursorColumn - first)
                                        'E' -> { emulator.setRow(emulator.cursorRow + first); emulator.setColumn(0) }
                                        'F' -> { emulator.setRow(emulator.cursorRow - first); emulator.setColumn(0) }
                                        'G' -> emulator.setColumn(first - 1)
                                        'd' -> emulator.setCursor(first, emulator.cursorColumn + 1)
                                        'H', 'f' -> emulator.setCursor(first, n.getOrNull(1)?.coerceAtLeast(1) ?: 1)
                                        'K' -> {
                                            val r = emulator.currentRow()
                                            // Reads the raw first parameter so that 0 keeps its
                                            // meaning: 0 cuts the row at the cursor, 1 clears from
                                            // the start of the row to the cursor, and any other
                                            // value empties the row.
                                            when (n.firstOrNull() ?: 0) {
                                                0 -> if (emulator.cursorColumn < r.length) { r.length = emulator.cursorColumn; r.rendered = null }
                                                1 -> r.clearRange(0, emulator.cursorColumn)
                                                else -> if (r.length > 0) { r.length = 0; r.rendered = null }
                                            }
                                        }
                                        'J' -> when (n.firstOrNull() ?: 0) {
                                            // Mode 0 cuts the current row at the cursor and
                                            // removes every line below the cursor row.
                                            0 -> { val r = emulator.currentRow(); if (emulator.cursorColumn < r.length) { r.length = emulator.cursorColumn; r.rendered = null }; while (emulator.lines.size > emulator.cursorRow + 1) emulator.lines.removeLast() }
                                            1 -> { val i0 = (emulator.lines.size - r).coerceAtLeast(0); for (i in i0 until emulator.cursorRow) { val l = emulator.lines[i]; if (l.length > 0) { l.length = 0; l.rendered = null } }; emulator.currentRow().clearRange(0, emulator.cursorColumn) }
                                            else -> { emulator.lines.clear(); emulator.lines.addLast(TerminalRow()); emulator.cursorRow = 0; emulator.savedRow = 0; emulator.wrapPending = false }
                                        }
                                        'm' -> {
                                            // SGR: update the current style, then intern it into the style table
                                            var st = emulator.currentStyle
                                            // An empty parameter string still gives one null
                                            // entry, which the loop reads as code 0, so ESC [ m
                                            // resets the style.
                                            val list = if (n.isEmpty()) listOf(0) else n
                                            var i = 0
                                            while (i < list.size) {
                                                val code = list[i] ?: 0
                                                // k marks where the next code starts; it moves one
                                                // step past a plain code and further past the
                                                // extended colour forms.
                                                var k = i + 1
                                                when (code) {
                                                    0 -> st = TerminalStyle()
                                                    1 -> st = st.copy(bold = true)
                                                    3 -> st = st.copy(italic = true)
                                                    4 -> st = st.copy(underline = true)
                                                    7 -> st = st.copy(inverse = true)
                                                    22 -> st = st.copy(bold = false)
                                                    23 -> st = st.copy(italic = false)
                                                    24 -> st = st.copy(underline = false)
                                                    27 -> st = st.copy(inverse = false)
                                                    in 30..37 -> st = st.copy(foreground = TerminalColors.ansi[(code - 30).coerceIn(0, 15)])
                                                    39 -> st = st.copy(foreground = null)
                                                    in 40..47 -> st = st.copy(background = TerminalColors.ansi[(code - 40).coerceIn(0, 15)])
                                                    49 -> st = st.copy(background = null)
                                                    in 90..97 -> st = st.copy(foreground = TerminalColors.ansi[(code - 90 + 8).coerceIn(0, 15)])
                                                    in 100..107 -> st = st.copy(background = TerminalColors.ansi[(code - 100 + 8).coerceIn(0, 15)])
                                                    // 38 sets the foreground and 48 the background; when
                                                    // the selector after it is neither 5 nor 2, nothing
                                                    // is set and the selector itself is read as the next
                                                    // code.
                                                    38, 48 -> {
                                                        val sub = list.getOrNull(k)
                                                        val color: Int?
                                                        if (sub == 5) {
                                                            // 256-colour palette: 16 base colours, 6x6x6 cube, grey ramp
                                                            val v = list.getOrNull(k + 1)?.coerceIn(0, 255)
                                                            color = when {
                                                                v == null -> null
                                                                v < 16 -> TerminalColors.ansi[v.coerceIn(0, 15)]
                                                                // For index 196, mm is 180, which gives cube indices
                                                                // 5, 0 and 0; the grey ramp maps 232 to 8 and 255 to
                                                                // 238.
                                                                v < 232 -> { val mm = v - 16; TerminalColors.rgb(TerminalColors.cubeLevels[mm / 36], TerminalColors.cubeLevels[(mm / 6) % 6], TerminalColors.cubeLevels[mm % 6]) }
                                                                else -> { val g = 8 + (v - 232) * 10; TerminalColors.rgb(g, g, g) }
                                                            }
                                                            // Skips the selector and the index, even when the
                                                            // index is missing.
                                                            k += 2
                                                        } else if (sub == 2) {
                                                            // true colour: r;g;b
                                                            color = if (k + 3 < list.size) { val rr = list.getOrNull(k + 1)?.coerceIn(0, 255) ?: 0; val gg = list.getOrNull(k + 2)?.coerceIn(0, 255) ?: 0; val bb = list.getOrNull(k + 3)?.coerceIn(0, 255) ?: 0; 0xff000000.toInt() or (rr shl 16) or (gg shl 8) or bb } else null
                                                            // When components are missing, jumping four places
                                                            // moves past the end of the list, which ends the
                                                            // loop.
                                                            k += 4
                                                        } else { color = null }
                                                        if (color != null) { if (code == 38) st = st.copy(foreground = color) else st = st.copy(background = color) }
                                                    }
                                                }
                                                i = k
                                            }
                                            // The style object is kept even when it cannot be
                                            // interned, so later sequences still build on it.
                                            emulator.currentStyle = st
                                            // Cells store style ids rather than styles. A style
                                            // seen before reuses its id, a new one is appended
                                            // while the table holds fewer than 4096 entries, and
                                            // once it is full id 0 is used.
                                            val id = emulator.palette[st] ?: if (emulator.tableStyles.size < 4096) {
                                                emulator.tableStyles.add(st); emulator.tableStyles.lastIndex.also { emulator.palette[st] = it }
                                            } else 0
                                            emulator.currentStyleId = id
                                        }
                                        's' -> { emulator.savedRow = emulator.cursorRow; emulator.savedColumn = emulator.cursorColumn }
                                        'u' -> { emulator.setRow(emulator.savedRow); emulator.setColumn(emulator.savedColumn) }
                                        '@' -> {
                                            val r = emulator.currentRow()
                                            val col = emulator.cursorColumn
                                            val len = r.length
                                            // Insert acts only when the cursor is inside the row's
                                            // text.
                                            if (col < len) {
                                                // The row grows by the count but not past the screen
                                                // width, so characters pushed beyond the width are
                                                // lost.
                                                val cap = (len + first).coerceAtMost(c)
                                                r.ensureCapacity(cap)
                                                val move = cap - col - first
                                                // With length 10, cursor 2, count 3 and 80 columns,
                                                // cap is 13 and 8 cells move from 2 to 5; with 11
                                                // columns cap is 11, only 6 cells move and the last
                                                // 2 are dropped.
                                                if (move > 0) { System.arraycopy(r.chars, col, r.chars, col + first, move); System.arraycopy(r.styles, col, r.styles, col + first, move) }
                                                val end = minOf(col + first, cap)
                                                // Blanks the inserted cells in style 0, stopping at
                                                // cap.
                                                var k = col; while (k < end) { r.chars[k] = ' '; r.styles[k] = 0; k++ }
                                                r.length = cap; r.rendered = null
                                            }
                                        }
                                        'P' -> {
                                            val r = emulator.currentRow()
                                            val col = emulator.cursorColumn
                                            val len = r.length
                                            if (col < len) {
                                                // The delete count is capped at what lies right of
                                                // the cursor; with length 10, cursor 2 and count 3,
                                                // cells 5 to 9 shift down to 2 and the length
                                                // becomes 7.
                                                val del = first.coerceAtMost(len - col)
                                                val move = len - col - del
                                                System.arraycopy(r.chars, col + del, r.chars, col, move)
                                                System.arraycopy(r.styles, col + del, r.styles, col, move)
                                                r.length = len - del; r.rendered = null
                                            }
                                        }
                                        'X' -> { val r = emulator.currentRow(); r.clearRange(emulator.cursorColumn, emulator.cursorColumn + first - 1) }
                                    }
                                }
                                else -> if (emulator.sequence.length >= 128) { emulator.state = ParserState.GROUND } else { emulator.sequence.append(ch) }
                            }
                            // Consumes exactly one character after the charset escape, then
                            // returns to ground.
                            ParserState.CHARSET -> emulator.state = ParserState.GROUND
                            // OSC text is discarded; BEL, CAN or SUB ends it, and ESC may begin
                            // the string terminator.
                            ParserState.OSC -> when {
                                ch == '\u0007' || ch == '\u0018' || ch == '\u001a' -> emulator.state = ParserState.GROUND
                                ch == '\u001b' -> emulator.state = ParserState.STRING_ESCAPE
                            }
                            // A backslash after ESC completes the terminator; any other character
                            // ends the string and goes to processChar with the state already back
                            // at ground.
                            ParserState.STRING_ESCAPE -> if (ch == '\\') emulator.state = ParserState.GROUND else { emulator.state = ParserState.GROUND; emulator.processChar(ch) }
                        }
                    }
                    // Incremented once per chunk, after all of its characters, not once per
                    // character.
                    emulator.revision++
                }
            }
            // Matches when the text appears anywhere in the file name, ignoring case.
            6 -> { val file = p as File; return file.name.contains(text, ignoreCase = true) }
            else -> return text + (p as String)
        }
        return Unit
    }
}
