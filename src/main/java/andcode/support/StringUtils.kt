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
}
