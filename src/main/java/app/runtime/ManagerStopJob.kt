/*
 * Stops the local runtime manager owned by the given service.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class ManagerStopJob(private val service: LocalRuntimeService) {
    suspend fun run() {
        service.manager.stop()
    }
}
