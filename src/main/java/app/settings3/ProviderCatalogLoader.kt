/*
 * Refreshes the provider catalog in the controller's pending prompt, then loads the runtime's auth
 * methods into UI state.
 */
package app.settings3

import app.agent.status.SessionClient
import kotlinx.coroutines.flow.update

class ProviderCatalogLoader(
    private val store: SessionController,
    private val runtime: SessionClient,
) {
    suspend fun load() {
        val mine = store.pendingPrompt
        val runtimeId = runtime.id
        // Refetches only for a runtime other than the session's current one, and falls back to the
        // pending value and then to the repository catalog; for the same runtime the pending
        // prompt is cleared to null.
        val fresh = if (runtimeId != store.sessionStore.state.value.runtime?.id) {
            runCatching { runtime.providers() }.getOrNull()
                ?: mine.value
                ?: store.sessionStore.providerRepository?.getProviderById(runtimeId)?.catalog
        } else {
            null
        }
        mine.value = fresh
        runCatching { runtime.providerAuthMethods() }
            .onSuccess { methods -> store.uiState.update { it.copy(methods = methods, message = null) } }
            .onFailure { e -> store.uiState.update { it.copy(methods = emptyMap(), message = e.message?.takeIf { value -> value.isNotBlank() }) } }
    }
}
