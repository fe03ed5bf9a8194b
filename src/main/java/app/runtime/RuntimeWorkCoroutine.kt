/*
 * Passes each pairing of the manager state and the runtime work status to service.update.
 * collectLatest cancels an unfinished update whenever either flow emits again.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

class RuntimeWorkCoroutine(private val service: LocalRuntimeService) {
    suspend fun run() {
        val manager = service.manager
        val runtimeWork = service.runtimeWork
        combine(manager.state, runtimeWork.status, ::Pair).collectLatest { (input, state) ->
            service.update(input, state)
        }
    }
}
