package app.terminal

/**
 * 终端特殊键
 *
 * Tab 与方向键作用于正在编辑的行，所以先送出输入框里的内容；Esc、Ctrl+C、Ctrl+D 单独发送。
 */
enum class TerminalKey(override val text: String, override val clearInput: Boolean) : TerminalInput {
    ESCAPE("\u001b", false),
    TAB("\t", true),
    CTRL_C("\u0003", false),
    CTRL_D("\u0004", false),
    LEFT("\u001b[D", true),
    UP("\u001b[A", true),
    DOWN("\u001b[B", true),
    RIGHT("\u001b[C", true),
}
