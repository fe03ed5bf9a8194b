/*
 * Starts an InstallJob2 for the given targets on the store updater under the name
 * "antigravity-install".
 */
package app.runtime

import app.agent.status.AgentId
import kotlinx.coroutines.CoroutineScope

class InstallLauncher(
    private val context: AppContext,
    private val targets: Set<AgentId>,
    private val force: Boolean,
) {
    suspend operator fun CoroutineScope.invoke() {
        context.storeUpdater.launch("antigravity-install") { InstallJob2(this, context, targets, force).run() }
    }
}
