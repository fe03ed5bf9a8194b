/*
 * For a set of session ids, starts batch jobs across the current clients and waits for all of
 * them. It then refreshes the session list and unpins those ids.
 */
package app.navigation

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.coroutineScope

internal class SessionRefresher(
    private val application: AndCodeApplication,
    private val ids: Set<String>,
) {
    suspend operator fun invoke() {
        val chats = application.clientManager().connectionsFlow.value
        val batch = SessionBatchLauncher(ids, chats)
        // If any job throws, coroutineScope rethrows the error and the refresh and unpin steps are
        // skipped.
        coroutineScope { batch.run { launchAll() } }
        application.sessionList().refresh()
        application.settingsStore().updatePinnedSessions(ids, false)
    }
}
