/*
 * Reloads through owner.loadProviders and keeps the result only if it has primary agents. It
 * applies that result to the shared state only while this client is still active.
 */
package app.session4

import app.agent.status.SessionClient
import app.runtime.ChatUtils
import kotlinx.coroutines.flow.update

internal class ProvidersUpdateJob(
    private val owner: CatalogStore,
    private val source: SessionClient,
) {
    suspend operator fun invoke() {
        val providers = owner.loadProviders(source).getOrNull()
            ?.takeIf { ChatUtils.hasPrimaryAgents(it) }
        if (owner.activeJob.value?.id() != source.id()) return
        owner.stateFlow.update { state ->
            if (state.runtime?.id() == source.id()) {
                providers?.let { ChatUtils.withAttachments(state, it) }
                    ?: state.copy(agentsUnavailable = state.isLoadingAgents)
            } else {
                state
            }
        }
    }
}
