/*
 * Recomputes which sessions have a listening port and writes the filtered list into
 * listeningResult. Outside the LOCAL provider scope, or with no sessions, the result is cleared;
 * when listening is disabled, the earlier result is left unchanged.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.agent.status.AssistantRepository
import app.agent.status.ProviderScope
import app.runtime.HostConfig

private class ListeningSessionsUpdater(
    private val sessions: List<Any?>,
    private val listeningService: HostConfig,
    private val activeState: State<AssistantRepository?>,
    private val listeningResult: MutableState<List<Any?>>,
    private val listeningEnabled: State<Boolean>,
) {
    suspend fun update() {
        if (activeState.value?.scope() != ProviderScope.LOCAL) {
            listeningResult.value = emptyList()
            return
        }

        if (sessions.isEmpty()) {
            listeningResult.value = emptyList()
            return
        }

        if (!listeningEnabled.value) {
            return
        }

        // The check for each entry goes through listeningService.isListening.
        listeningResult.value = filterUrlsByPortAvailability(sessions, listeningService::isListening)
    }
}
