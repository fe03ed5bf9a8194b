/*
 * Fetches the selected provider's catalog and stores it in the shared health state when the
 * replacement rule accepts it. It then caches the catalog through host.runtime, keyed by runtime
 * id and version. A failed fetch returns early and changes nothing.
 */
package app.session4

import app.agent.status.SessionClient
import app.runtime.catalogFor
import app.runtime.shouldReplaceCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class ProviderHealthChecker(
    private val host: CatalogStore,
    private val provider: SessionClient,
) {
    suspend fun check(scope: CoroutineScope) {
        val next = runCatching { provider.providerCatalog() }.getOrNull() ?: return
        // The selection may have changed while the fetch was suspended, so a result from a
        // provider that is no longer selected is dropped.
        if (host.stateStore.selectedProvider.state.value?.runtimeId() != provider.runtimeId()) return
        if (host.healthState.value.catalogFor(provider).shouldReplaceCatalog(next)) {
            host.healthState.update { it.copy(catalog = next) }
        }
        // With no connected entries there is nothing worth caching.
        if (next.connected.isEmpty()) return

        // Prefer the version already known from the health state; only ask the provider when missing.
        val version = host.healthState.value.health?.version ?: run {
            val health = runCatching { provider.health() }.getOrNull()
            health?.version ?: ""
        }
        // A blank version, from a failed or empty health call, skips caching.
        if (version.isNotBlank()) {
            host.runtime?.saveCatalogCache(provider.runtimeId(), version, next)
        }
    }
}
