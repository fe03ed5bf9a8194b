package app.terminal

/**
 * 行级样式数据结构
 *
 * 表示一行终端内容，包含文本和样式信息。
 *
 * @param text 文本内容
 * @param spans 样式片段列表，指定每个区间的样式
 */
data class StyledLine(
    val text: String,
    val spans: List<TerminalSpan>
) {
    /** 纯文本内容，同 [text] */
    val content: String get() = text
}
