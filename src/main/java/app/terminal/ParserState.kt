package app.terminal

/**
 * 转义序列解析器状态
 *
 * GROUND 为普通文本；ESCAPE 为 ESC 之后；CSI 收集 ESC [ 的参数；CHARSET 跳过字符集选择后的一个字符；
 * OSC 跳过字符串序列直到 BEL 或 ESC \；STRING_ESCAPE 为字符串中遇到的 ESC。
 */
enum class ParserState {
    GROUND,
    ESCAPE,
    CSI,
    CHARSET,
    OSC,
    STRING_ESCAPE,
}
