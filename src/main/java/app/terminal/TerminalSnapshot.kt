package app.terminal

/**
 * 终端快照
 *
 * 包含终端的完整渲染状态。由 [TerminalEmulator.snapshot] 返回。
 *
 * @param lines 所有行的样式化文本
 * @param cursorRow 光标行号（从 0 开始）
 * @param cursorColumn 光标列号（从 0 开始）
 * @param revision 快照版本号
 */
data class TerminalSnapshot(
    val lines: List<StyledLine>,
    val cursorRow: Int,
    val cursorColumn: Int,
    val revision: Long
)
