package app.settings3

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.CoroutineScope
import app.agent.status.RuntimeStatus

/**
 * Collects [flow] into [collector] until the job is cancelled; the collection never
 * returns on its own.
 */
class FlowCollectJob(
    val flow: StateFlow<RuntimeStatus>,
    val collector: ReposViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A StateFlow delivers its current value first, then each later distinct value.
        flow.collect(StateUpdateAction(collector, 0))
    }
}
