package app.terminal

/**
 * 终端显示配置
 *
 * @param fontSize 终端字号（sp），取自代码字号设置
 */
data class TerminalConfig(val fontSize: Int) {
    companion object {
        /** 字号允许的范围，与代码字号设置的上下限一致 */
        val validRange: IntRange = 10..20
    }
}
