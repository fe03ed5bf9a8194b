/*
 * Lists a provider's sessions and writes them to the shared health state, but only while that
 * provider is still selected.
 */
package app.session4

import app.agent.status.SessionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class ProviderListLoader(
    private val host: CatalogStore,
    private val provider: SessionClient,
) {
    suspend fun load(scope: CoroutineScope) {
        // A failed or null listing returns early and keeps the old sessions.
        val sessions = runCatching { provider.listSessions(null) }.getOrNull() ?: return
        if (host.stateStore.selectedProvider.state.value?.runtimeId() == provider.runtimeId()) {
            host.healthState.update { it.copy(sessions = sessions) }
        }
    }
}
