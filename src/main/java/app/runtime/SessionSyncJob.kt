package app.runtime

import app.collectors.RuntimeStateCollector
import kotlinx.coroutines.CoroutineScope

// Collects the runtime state for the whole lifetime of the scope; never returns normally.
class SessionSyncJob(private val owner: RuntimeController) : suspend (CoroutineScope) -> Nothing {
    /**
     * The result type is Nothing because collecting this state never completes normally. It ends
     * only by cancellation or an exception.
     */
    override suspend fun invoke(scope: CoroutineScope): Nothing =
        owner.agentContext.runtime.session.state.collect(
            RuntimeStateCollector(
                9,
                owner,
            ),
        )
}
