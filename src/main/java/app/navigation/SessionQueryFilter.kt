/*
 * Handles new search text. The query is always stored. When filtering is enabled, the selected ids
 * are narrowed to the sessions that filterSessionsByQuery still returns for that query.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import app.settings3.filterSessionsByQuery

class SessionQueryFilter(
    private val filterEnabled: Boolean,
    private val sessions: List<SessionRequest>,
    private val queryState: MutableState<String>,
    private val selectedSessionIds: MutableState<Set<String>>
) : (String) -> Any? {
    override operator fun invoke(newQuery: String): Any? {
        queryState.value = newQuery
        if (filterEnabled) {
            val currentSelection = selectedSessionIds.value
            if (!newQuery.isBlank()) {
                // Keep only the selected sessions that still match the query
                val visibleSessions = filterSessionsByQuery(newQuery, sessions)
                val ids = visibleSessions.map { session -> session.id }
                val visibleIds = ids.toSet()
                // The selection is copied into a new set before retainAll, so the previous set is
                // never changed. For example, a selection of {a, b} where only b still matches
                // becomes {b}.
                val visibleIdsCollection = currentSelection.toMutableSet()
                visibleIdsCollection.retainAll(visibleIds)
                selectedSessionIds.value = visibleIdsCollection
            } else {
                // A blank query leaves the selection as it was and assigns the same set back.
                selectedSessionIds.value = currentSelection
            }
        }
        return Unit
    }
}
