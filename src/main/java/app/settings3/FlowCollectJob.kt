package app.settings3

import kotlinx.coroutines.flow.StateFlow

/**
 * Collects [flow] into [collector] until the job is cancelled; the collection never
 * returns on its own.
 */
class FlowCollectJob(
    val flow: StateFlow<String>,
    val collector: ReposViewModel,
) {
    suspend fun run() {
        // A StateFlow delivers its current value first, then each later distinct value.
        flow.collect(ReposFlowCollector(collector, 0))
    }
}
