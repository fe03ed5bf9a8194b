package app.navigation

import kotlinx.coroutines.coroutineScope
import com.dalvaro.andcode.AndCodeApplication

/**
 * Refresca los identificadores solicitados en todas las conexiones y actualiza después el estado de la aplicación.
 */
internal suspend fun refreshCoroutine(application: AndCodeApplication, ids: Set<String>) {
    val configs = application.connections().connectionsFlow.value
    // coroutineScope waits for every archive, so the lists are read again and the sessions unpinned
    // only afterwards.
    coroutineScope {
        fetchAllPagesCoroutine(ids, configs)
    }
    application.providerStatusManager().refresh()
    application.settingsStore().updatePinnedSessions(ids, false)
}
