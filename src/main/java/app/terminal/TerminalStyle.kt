package app.terminal

/**
 * 终端样式定义
 *
 * 支持前景色、背景色、粗体、斜体、下划线、反色等属性。
 *
 * @param foreground 前景色，可为 null
 * @param background 背景色，可为 null
 * @param bold 粗体标志
 * @param italic 斜体标志
 * @param underline 下划线标志
 * @param inverse 反色标志
 */
data class TerminalStyle(
    val foreground: Int? = null,
    val background: Int? = null,
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val inverse: Boolean = false,
)
