/*
 * Watches the selected session, skipping its current value; each later selection resets stateFlow
 * to a fresh RuntimeCatalogState and loads connection state when non-null.
 */
package app.session4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

internal class SessionStateCollector(
    private val owner: ProviderStatusManager
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        owner.stateStore.selectedFlow.drop(1).collectLatest { session ->
            owner.stateFlow.value = RuntimeCatalogState(runtime = session)
            if (session != null) {
                owner.loadConnectionState(session)
            }
        }
    }
}
