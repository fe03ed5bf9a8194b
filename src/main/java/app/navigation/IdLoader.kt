/*
 * Runs a suspend chain for each id in the given scope while tracking the ids in flight, which
 * idsFlow exposes. Each step gates the next: handler runs only if action and factory both return
 * true.
 */
package app.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Helper de sincronización de identificadores.
 * Evita solicitudes concurrentes repetidas para el mismo identificador.
 */
internal class IdLoader(
    private val scope: CoroutineScope,
    private val action: suspend (NoUrlChange) -> Boolean,
    private val factory: suspend (NoUrlChange, String) -> Boolean,
    private val handler: suspend (NoUrlChange, String) -> Unit
) {
    // Conjunto de identificadores en proceso de carga.
    private val idsState = MutableStateFlow<Set<String>>(emptySet())
    val idsFlow: StateFlow<Set<String>> = idsState.asStateFlow()

    fun requestLoad(id: String, callback: NoUrlChange) {
        // A repeat request while the id is still in flight is dropped, not queued.
        if (idsState.value.contains(id)) {
            return
        }
        idsState.update { it + id }
        scope.launch {
            try {
                if (action(callback)) {
                    if (factory(callback, id)) {
                        handler(callback, id)
                    }
                }
            } finally {
                // finally frees the id even on failure or cancellation, so it can be requested
                // again.
                idsState.update { it - id }
            }
        }
    }
}
