/*
 * Loads the held session client at most once per call, and raises flagState only while the load
 * runs.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import app.agent.status.SessionClient

internal suspend fun sessionCollector(
    sessionState: MutableState<SessionClient?>,
    flagState: MutableState<Boolean>
) {
    val sessionClient = sessionState.value ?: return

    if (!sessionClient.isReady()) return
    // Existing data means the client was already loaded, so the load is skipped.
    if (sessionClient.state().data.value != null) return

    flagState.value = true
    try {
        sessionClient.load()
    } finally {
        flagState.value = false
    }
}
