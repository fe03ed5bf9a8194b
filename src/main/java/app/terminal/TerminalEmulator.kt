/*
 * Keeps a scrollback buffer of styled rows, a style table, a current and a saved cursor, and
 * escape-parser state for a terminal of fixed columns and visible rows. The character after an ESC
 * goes to processChar. It resets the parser to GROUND and then may pick another state, move the
 * cursor, feed a line or reset the terminal. Cursor moves are clamped to the existing rows and
 * columns. lineFeed and setCursor append rows, and trimScrollback keeps at most 10,000 of them.
 * snapshot turns every row into a StyledLine and caches the result while revision stays unchanged.
 */
package app.terminal

/**
 * 终端模拟器
 *
 * 维护带样式的行缓冲区、样式表、光标位置与解析器状态。
 *
 * @param columns 终端列数
 * @param rows 终端行数
 */
internal class TerminalEmulator(
    val columns: Int,
    val rows: Int
) {

    /** 最大行数限制（滚动缓冲区）*/
    private val maxLines: Int = 10_000

    /** 屏幕行列表 */
    val lines = ArrayDeque<TerminalRow>()
    /** 样式表 */
    val tableStyles = mutableListOf<TerminalStyle>().apply {
        add(TerminalStyle())  // 默认样式
    }

    /** 样式索引映射（Style -> ID）*/
    val palette = HashMap<TerminalStyle, Int>()
    /** 当前光标行 */
    var cursorRow: Int = 0
    /** 当前光标列 */
    var cursorColumn: Int = 0
    /** 保存的光标行 */
    var savedRow: Int = 0
    /** 保存的光标列 */
    var savedColumn: Int = 0
    /** 自动换行标志 */
    var wrapPending: Boolean = false
    /** 滚动计数 */
    private var scrollCount: Int = 0
    /** 快照版本号 */
    var revision: Long = 0L

    /** 缓存的快照 */
    private var cachedSnapshot: TerminalSnapshot? = null

    /** 解析器状态 */
    var state: ParserState = ParserState.GROUND
    /** 序列缓冲区 */
    val sequence = StringBuilder()

    /** 当前样式 */
    var currentStyle = TerminalStyle()

    /** 当前样式在 tableStyles 中的编号，0 为默认样式 */
    var currentStyleId: Int = 0

    init {
        require(columns > 0) { "columns must be positive" }
        require(rows > 0) { "rows must be positive" }
        // 初始化屏幕缓冲区
        lines.addLast(TerminalRow())
        // Style id 0 in a row's styles means the default entry at index 0 of tableStyles, and the
        // palette maps that style back to 0.
        palette[TerminalStyle()] = 0
    }

    /**
     * 重置终端
     *
     * 清空所有内容并重置光标到原点。
     */
    fun reset() {
        lines.clear()
        lines.addLast(TerminalRow())
        cursorRow = 0
        cursorColumn = 0
        savedRow = 0
        savedColumn = 0
        wrapPending = false
        revision += 1
    }

    /**
     * 获取当前行
     */
    fun currentRow(): TerminalRow = lines[cursorRow]

    /**
     * 处理 ESC 之后的字符
     *
     * @param c 要处理的字符
     */
    fun processChar(c: Char) {
        // Any character not listed below leaves the parser in GROUND; only ESC, the charset
        // introducers, the string introducers and '[' choose another state.
        state = ParserState.GROUND
        when (c) {
            '\u001B' -> state = ParserState.ESCAPE

            '#', '(', ')', '*', '+' -> state = ParserState.CHARSET

            'M' -> setRow(cursorRow - 1)

            'P', 'X', ']', '^', '_' -> state = ParserState.OSC

            '[' -> {
                // Drops earlier parameter text so the new CSI sequence starts empty.
                sequence.setLength(0)
                state = ParserState.CSI
            }

            'c' -> {
                // reset leaves the current style alone, so the full reset also returns it to the
                // default id 0 and clears the scroll count.
                reset()
                currentStyle = TerminalStyle()
                currentStyleId = 0
                scrollCount = 0
            }

            '7' -> {
                savedRow = cursorRow
                savedColumn = cursorColumn
            }

            '8' -> {
                // setRow and setColumn clamp, so a saved row that no longer exists after a trim or
                // reset lands on the nearest valid row.
                setRow(savedRow)
                setColumn(savedColumn)
            }

            'D' -> lineFeed()

            'E' -> {
                cursorColumn = 0
                wrapPending = false
                lineFeed()
            }
        }
    }


    /**
     * 换行
     *
     * 处理行结束逻辑，滚动缓冲区。
     */
    fun lineFeed() {
        wrapPending = false
        // On the last row a new row is appended instead of moving down. For example, at 10,000
        // lines the append gives 10,001 and cursorRow 10,000, then the trim drops the oldest row
        // and moves cursorRow back to 9,999.
        if (cursorRow >= lines.size - 1) {
            lines.addLast(TerminalRow())
            cursorRow = lines.size - 1
            trimScrollback()
        } else {
            cursorRow += 1
        }
    }

    /**
     * 设置光标列
     *
     * @param column 目标列（从 0 开始）
     */
    fun setColumn(column: Int) {
        wrapPending = false
        cursorColumn = column.coerceIn(0, columns - 1)
    }

    /**
     * 设置光标行
     *
     * @param row 目标行（从 0 开始）
     */
    fun setRow(row: Int) {
        wrapPending = false
        // The row indexes the whole buffer, scrollback included, not the visible screen.
        cursorRow = row.coerceIn(0, lines.size - 1)
    }

    /**
     * 设置光标位置（1-based）
     *
     * 行号相对于可见屏幕的顶部，不足的行会被补齐。
     *
     * @param row 目标行（1-based）
     * @param column 目标列（1-based）
     */
    fun setCursor(row: Int, column: Int) {
        // top is the first visible row. With 30 lines and 24 rows, top is 6, so row 5 maps to
        // buffer row 10, and row 100 is capped at 24, giving 29. A row of 0 gives top - 1, which
        // setRow clamps.
        val top = maxOf(0, lines.size - rows)
        val targetRow = minOf(row, rows) + top - 1
        // When the buffer has fewer rows than the target, rows are appended so the cursor can land
        // there.
        while (lines.size <= targetRow) {
            lines.addLast(TerminalRow())
        }
        trimScrollback()
        setRow(minOf(targetRow, lines.size - 1))
        setColumn(column - 1)
    }

    /**
     * 获取当前快照
     *
     * 将所有行转换为 StyledLine，包含样式信息。
     *
     * @return TerminalSnapshot 快照对象
     */
    fun snapshot(): TerminalSnapshot {
        // 检查缓存是否有效
        val existingSnapshot = cachedSnapshot
        // The cached snapshot is returned only while revision is unchanged, so a change must bump
        // revision to show up.
        if (existingSnapshot != null && existingSnapshot.revision == revision) {
            return existingSnapshot
        }

        // 转换所有行为 StyledLine
        val renderedLines = ArrayList<StyledLine>(lines.size)
        lines.forEach { line ->
            val table = tableStyles
            // Reuses the row's rendered line unless clearRange has set it to null.
            val rendered = line.rendered ?: run {
                val spans = buildList {
                    var start = 0
                    // Groups runs of equal style ids. For example, ids [0,0,2,2,1] give spans
                    // (2,4) and (4,5), and runs of the default id 0 get no span.
                    while (start < line.length) {
                        val style = line.styles[start]
                        var end = start + 1
                        while (end < line.length && line.styles[end] == style) {
                            end++
                        }
                        if (style != 0) {
                            add(TerminalSpan(start, end, table[style]))
                        }
                        start = end
                    }
                }
                StyledLine(String(line.chars, 0, line.length), spans)
            }
            line.rendered = rendered
            renderedLines.add(rendered)
        }
        // 创建新快照
        val snapshot = TerminalSnapshot(
            lines = renderedLines,
            cursorRow = cursorRow,
            cursorColumn = cursorColumn,
            revision = revision
        )
        // 缓存快照
        cachedSnapshot = snapshot

        return snapshot
    }

    /**
     * 修剪滚动缓冲区
     *
     * 当行数超过最大限制时，移除最旧的行。
     */
    private fun trimScrollback() {
        // Each removed row shifts both the cursor row and the saved row up by one, floored at 0.
        while (lines.size > maxLines) {
            lines.removeFirst()
            cursorRow = maxOf(0, cursorRow - 1)
            savedRow = maxOf(0, savedRow - 1)
        }
    }

}
