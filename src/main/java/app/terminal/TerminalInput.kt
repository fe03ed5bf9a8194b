package app.terminal

/**
 * 发送给终端的一次输入
 *
 * @property text 写入 shell 的原始字节序列
 * @property clearInput 为 true 时先把输入框中尚未发送的内容写出并清空，再发送 [text]
 */
interface TerminalInput {
    val text: String
    val clearInput: Boolean
}
