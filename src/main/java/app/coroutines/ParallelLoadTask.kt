/*
 * Merges the store state and the okx and opencode provider states into Triples, which a
 * SessionCollector bound to the client collects.
 */
package app.coroutines

import app.runtime.CodexClient
import app.session2.SessionCollector
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.combine

/**
 * Combines three state flows and feeds the result to a session collector.
 */
class ParallelLoadTask(
    val application: AndCodeApplication,
    val config: CodexClient
) {
    suspend operator fun invoke() {
        // Emits only after all three flows have a value, then again on any change.
        val combinedFlow = combine(
            application.stateStore().state,
            application.providerStates().okx,
            application.providerStates().opencode
        ) { name, okx, opencode -> Triple(name, okx, opencode) }

        combinedFlow.collect(SessionCollector(config, 2, application))
    }
}
