/*
 * Passes the flow, the runner's intervalMillis and a new SuspendTaskRunnerJob for that runner to
 * awaitFlowWithDelay.
 */
package app.coroutines

import app.schedule2.SuspendTaskRunner
import app.tasks.SuspendTaskRunnerJob
import app.util.awaitFlowWithDelay
import kotlinx.coroutines.flow.Flow

/**
 * Sub-coroutine launcher scheduling actions with a delayed value.
 */
class DelayedActionTask(
    val service: SuspendTaskRunner,
    val flow: Flow<Any?>
) {
    suspend operator fun invoke() {
        // A fresh job is built on every invocation.
        awaitFlowWithDelay(flow, service.intervalMillis, SuspendTaskRunnerJob(service, null))
    }
}
