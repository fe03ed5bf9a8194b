package app.navigation

import kotlinx.coroutines.coroutineScope
import com.dalvaro.andcode.AndCodeApplication

/**
 * Refresca los identificadores solicitados en todas las conexiones y actualiza después el estado de la aplicación.
 */
internal suspend fun refreshCoroutine(application: AndCodeApplication, ids: Set<String>) {
    val configs = application.clientRegistry.connections.clients.value
    // coroutineScope waits for every fetch, so the chooser opens and the index is invalidated only
    // afterwards.
    coroutineScope {
        fetchAllPagesCoroutine(ids, configs)
    }
    application.workspaceManager.openChooser()
    application.sessionIndex.invalidate(ids, false)
}
