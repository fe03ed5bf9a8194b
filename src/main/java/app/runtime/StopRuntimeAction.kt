/*
 * Stops the runtime by calling stop on the service's manager.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class StopRuntimeAction(
    private val service: LocalRuntimeService
) {
    suspend fun run() {
        val manager = service.manager
        manager.stop()
    }
}
