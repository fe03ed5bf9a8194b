package app.terminal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The terminal's screen buffer (job 32): cursor addressing, escapes after ESC, styled snapshots. */
class TerminalEmulatorTest {
    private fun TerminalEmulator.put(text: String, styleId: Int = 0) {
        val row = currentRow()
        text.forEach { ch ->
            row.ensureCapacity(cursorColumn + 1)
            row.chars[cursorColumn] = ch
            row.styles[cursorColumn] = styleId
            cursorColumn++
            if (cursorColumn > row.length) row.length = cursorColumn
        }
        row.rendered = null
        revision++
    }

    @Test
    fun cursorAddressingIsRelativeToTheVisibleScreenAndClamped() {
        val emulator = TerminalEmulator(10, 3)
        repeat(5) { emulator.lineFeed() }
        // Six lines with three rows visible: row 1 is line 3, and row 9 clamps to the last line.
        emulator.setCursor(1, 4)
        assertEquals(3, emulator.cursorRow)
        assertEquals(3, emulator.cursorColumn)
        emulator.setCursor(9, 99)
        assertEquals(5, emulator.cursorRow)
        assertEquals(9, emulator.cursorColumn)
        // ESC 7 saves, ESC M moves up, ESC 8 restores.
        emulator.processChar('7')
        emulator.processChar('M')
        assertEquals(4, emulator.cursorRow)
        emulator.processChar('8')
        assertEquals(5, emulator.cursorRow)
        assertEquals(ParserState.GROUND, emulator.state)
        emulator.processChar('[')
        assertEquals(ParserState.CSI, emulator.state)
        emulator.processChar(']')
        assertEquals(ParserState.OSC, emulator.state)
    }

    @Test
    fun snapshotGroupsStyledRunsAndIsReusedUntilTheRevisionChanges() {
        val emulator = TerminalEmulator(20, 5)
        val bold = TerminalStyle(bold = true)
        emulator.tableStyles.add(bold)
        emulator.put("ab")
        emulator.put("cd", 1)
        emulator.put("e")
        val snapshot = emulator.snapshot()
        assertEquals(StyledLine("abcde", listOf(TerminalSpan(2, 4, bold))), snapshot.lines.single())
        assertEquals("abcde", snapshot.lines.single().content)
        assertSame(snapshot, emulator.snapshot())
        emulator.currentRow().clearRange(3, 10)
        emulator.revision++
        assertEquals("abc", emulator.snapshot().lines.single().text)
    }

    @Test
    fun fullResetClearsTheScreenAndTheCurrentStyle() {
        val emulator = TerminalEmulator(20, 5)
        emulator.put("text")
        emulator.lineFeed()
        emulator.currentStyle = TerminalStyle(underline = true)
        emulator.currentStyleId = 3
        emulator.processChar('c')
        assertEquals(listOf(StyledLine("", emptyList())), emulator.snapshot().lines)
        assertEquals(TerminalStyle(), emulator.currentStyle)
        assertEquals(0, emulator.currentStyleId)
        assertEquals(0, emulator.cursorRow)
    }

    @Test
    fun scrollbackKeepsTheNewestTenThousandLines() {
        val emulator = TerminalEmulator(20, 5)
        emulator.put("first")
        repeat(10_000) { emulator.lineFeed() }
        val lines = emulator.snapshot().lines
        assertEquals(10_000, lines.size)
        assertEquals("", lines.first().text)
        assertEquals(9_999, emulator.cursorRow)
    }
}
