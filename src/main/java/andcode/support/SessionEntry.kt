package andcode.support

/** A row of a session list that can be ordered. */
interface SessionView

/** A session row with its [info]; lists of them sort by [Info.sortKey] (SortComparator kind 4). */
class SessionEntry(private val info: Info) : SessionView {
    fun info(): Info = info

    class Info(@JvmField val sortKey: Comparable<*>?)
}
