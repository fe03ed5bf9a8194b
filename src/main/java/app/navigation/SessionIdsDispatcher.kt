/*
 * Starts a session refresh for the given ids as a new coroutine in the supplied scope. Mode 0 uses
 * refreshCoroutine, and any other mode runs a SessionRefresher.
 */
package app.navigation

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SessionIdsDispatcher(
    private val scope: CoroutineScope,
    private val application: AndCodeApplication,
    private val mode: Int,
) : (Set<String>) -> Unit {
    override fun invoke(sessionIds: Set<String>) {
        when (mode) {
            0 -> scope.launch { refreshCoroutine(application, sessionIds) }

            else -> scope.launch { SessionRefresher(application, sessionIds)() }
        }
    }
}
