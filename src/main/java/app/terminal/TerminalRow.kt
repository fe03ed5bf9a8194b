/*
 * Stores one terminal row as parallel char and style-id arrays, of which only the first length
 * entries are valid. It also holds a cached StyledLine that clearRange drops.
 */
package app.terminal

/**
 * 终端行
 * 存储字符及其样式信息。
 */
internal class TerminalRow {

    /** 行长度（有效字符数）*/
    var length: Int = 0
    /** 缓存的渲染结果 */
    var rendered: StyledLine? = null
    /** 字符内容 */
    var chars: CharArray = CharArray(16)
    /** 样式信息 */
    var styles: IntArray = IntArray(16)

    /** 确保容量 */
    fun ensureCapacity(needed: Int) {

        if (needed > chars.size) {
            // Growth at least doubles the arrays; for example, size 16 needing 20 grows to 32.
            val newSize = maxOf(needed, chars.size * 2)
            chars = chars.copyOf(newSize)
            styles = styles.copyOf(newSize)
        }
    }

    /** 清空指定范围内的内容 */
    fun clearRange(start: Int, end: Int) {
        if (start >= length) return

        // end is inclusive. For example, with length 10, clearRange(4, 20) blanks indices 4..9 and
        // sets length to 4.
        val clampedEnd = minOf(end, length - 1)
        (start..clampedEnd).forEach { i ->
            chars[i] = ' '
            styles[i] = 0  // 清空样式
        }

        // 如果清到末尾，更新 length
        if (clampedEnd >= length - 1) {
            length = start
        }
        rendered = null
    }
}
