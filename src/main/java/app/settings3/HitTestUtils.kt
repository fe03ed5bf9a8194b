package app.settings3

/** Small helpers for enum-backed pickers and hit testing. */
object HitTestUtils {
    /** The constants of an enum, in declaration order, as a list. */
    @JvmStatic
    fun <E : Enum<E>> toEntries(values: Array<E>): List<E> = values.toList()
}
