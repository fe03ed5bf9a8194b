/*
 * Loads a client's sessions, providers, agents and workspaces concurrently in the caller's scope,
 * and bundles the four outcomes into a LoadedCatalog. Each load is wrapped in Result.runCatching,
 * so a failed load becomes a failed Result instead of stopping the others. Only the agents load
 * also writes to the owner's shared stateFlow, and it does so only while the client is still the
 * owner's active job.
 */
package app.session4

import app.agent.status.SessionClient
import app.runtime.ChatUtils
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update

internal class LoadCatalogAction(
    private val owner: CatalogStore,
    private val source: SessionClient,
) {
    suspend fun run(scope: CoroutineScope): LoadedCatalog {
        val sessions: Deferred<Result<List<SessionSnapshot>>> = scope.async {
            Result.runCatching { source.listSessions(null) }
        }
        val providers: Deferred<Result<ProviderCatalog>> = scope.async {
            Result.runCatching { source.fetchProviders() }
        }
        val agents: Deferred<Result<List<AgentSnapshot>>> = scope.async {
            val result = Result.runCatching { source.listAgents() }
            val snapshots = result.getOrNull()
            // Only touch the state while this client is still the active one
            if (owner.activeJob.value?.id() == source.id()) {
                // The runtime id is checked again inside update because the stored state can
                // belong to a different runtime than the active job. In that case the state is
                // returned unchanged.
                owner.stateFlow.update { state ->
                    if (state.runtime?.id() == source.id()) {
                        val cleared = state.copy(isLoadingAgents = false)
                        // isLoadingAgents is cleared even when the fetch failed. Attachments are
                        // applied only when the snapshots contain primary agents.
                        if (ChatUtils.hasPrimaryAgents(snapshots)) {
                            ChatUtils.withAttachments(cleared, snapshots ?: emptyList())
                        } else {
                            cleared
                        }
                    } else {
                        state
                    }
                }
                // This reads the state after the update. owner.connect() is called whenever this
                // client's agents in that state still lack primary agents, including after a
                // failed fetch.
                if (!ChatUtils.hasPrimaryAgents(ChatUtils.agentsFor(owner.stateFlow.value, source))) {
                    owner.connect()
                }
            }
            result
        }
        val workspaces: Deferred<Result<List<WorkspaceRoot>>> = scope.async {
            Result.runCatching { source.listWorkspaces() }
        }
        // The loads are awaited in a fixed order, but they run concurrently. The total wait is
        // therefore set by the slowest of the four loads.
        return LoadedCatalog(
            sessions = sessions.await(),
            providers = providers.await(),
            agents = agents.await(),
            workspaces = workspaces.await(),
        )
    }
}
