/*
 * Turns each runtime manager status into a NotificationTask run for the local runtime service.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class RuntimeManagerJob(private val service: LocalRuntimeService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val manager = service.manager
        // collectLatest cancels a running NotificationTask as soon as a newer status arrives.
        manager.status.collectLatest(NotificationTask(service, null) as suspend (app.agent.status.RuntimeStatus) -> Unit)
    }
}
