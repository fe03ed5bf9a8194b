/*
 * Starts the manager owned by the given LocalRuntimeService.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

private suspend fun managerStartCoroutine(service: LocalRuntimeService) {
    service.manager.start()
}
