/*
 * Starts the local runtime manager owned by the given service.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class ManagerStartJob(private val service: LocalRuntimeService) {
    suspend fun run() {
        service.manager.start()
    }
}
