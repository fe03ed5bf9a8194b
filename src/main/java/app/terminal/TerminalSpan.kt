package app.terminal

/**
 * 样式片段
 *
 * 表示文本行中的一个连续样式区间。
 *
 * @param start 起始字符索引（包含）
 * @param end 结束字符索引（不包含）
 * @param style 样式信息
 */
data class TerminalSpan(
    val start: Int,
    val end: Int,
    val style: TerminalStyle
)
