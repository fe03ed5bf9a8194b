package app.state

import app.session4.RuntimeCatalogState

/**
 * Picks the lines of a catalog's notices that no longer hold; [kind] 0 picks the agents error,
 * which a fresh agent list answers.
 */
class NoticeLineFilter(private val kind: Int, private val state: RuntimeCatalogState) : (String) -> Boolean {
    override fun invoke(line: String): Boolean {
        check(kind == 0) { "no notice filter of kind $kind" }
        return line == state.agentsError
    }
}
