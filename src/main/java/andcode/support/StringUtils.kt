package andcode.support

/** String helpers callable from Java as statics. */
object StringUtils {
    /** True when [text] is empty or holds only whitespace. */
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()

    /** [text] without leading and trailing whitespace. */
    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()

    /** The lines of [text], split at \n, \r\n and \r, without their line ends. */
    @JvmStatic
    fun normalize(text: CharSequence): Sequence<String> = text.lineSequence()

    /** [text] on one line, trimmed; longer than [limit] characters, it is cut to [limit] - 1 and ends with "…". */
    @JvmStatic
    fun ellipsize(limit: Int, text: String): String {
        val line = text.trim().replace(Regex("\\s+"), " ")
        return if (line.length <= limit) line else line.take(limit - 1).trimEnd() + "\u2026"
    }
}
