/*
 * Runs a suspend block through the service's runtime work executor under the name runtime-op.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class RuntimeOpWorker(
    private val service: LocalRuntimeService,
    private val block: suspend () -> Unit
) {
    suspend fun run() {
        service.runtimeWork.execute(
            name = "runtime-op",
            block = SuspendBlockRunner(block = block)
        )
    }
}
