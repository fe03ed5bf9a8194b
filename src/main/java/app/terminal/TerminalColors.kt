package app.terminal

/**
 * 终端调色板（ARGB）
 *
 * [ansi] 为 16 个基本色（xterm 默认值），[cubeLevels] 为 256 色模式中 6x6x6 色立方各分量的取值。
 */
object TerminalColors {
    val ansi: IntArray = intArrayOf(
        rgb(0, 0, 0), rgb(205, 0, 0), rgb(0, 205, 0), rgb(205, 205, 0),
        rgb(0, 0, 238), rgb(205, 0, 205), rgb(0, 205, 205), rgb(229, 229, 229),
        rgb(127, 127, 127), rgb(255, 0, 0), rgb(0, 255, 0), rgb(255, 255, 0),
        rgb(92, 92, 255), rgb(255, 0, 255), rgb(0, 255, 255), rgb(255, 255, 255),
    )

    val cubeLevels: IntArray = intArrayOf(0, 95, 135, 175, 215, 255)

    /** 不透明颜色，各分量 0..255 */
    fun rgb(red: Int, green: Int, blue: Int): Int =
        (0xff shl 24) or (red shl 16) or (green shl 8) or blue
}
