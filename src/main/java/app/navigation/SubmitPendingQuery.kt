/*
 * Sends a pending query as a chat message only when it is enabled and targets the active session,
 * then clears it.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import app.agent.status.SessionClient
import app.chat.SessionViewModel

internal fun submitPendingQuery(
    viewModel: SessionViewModel,
    queryState: MutableState<Pair<Any?, Any?>?>,
    enabled: MutableState<Boolean>,
    activeSession: MutableState<SessionClient?>
) {
    val query = queryState.value

    if (query != null && enabled.value) {
        val session = activeSession.value
        // With no active session the left side is null, so it matches only a query whose first
        // element is null.
        if (session?.id == query.first) {
            // The second element must be a String, otherwise the cast throws ClassCastException.
            val text = query.second as String
            viewModel.sendMessage(text, false)
            // Clearing both states stops the same query from being sent again.
            queryState.value = null
            enabled.value = false
        }
    }
}
