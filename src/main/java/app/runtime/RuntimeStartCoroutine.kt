/*
 * Starts the local runtime through the service's manager.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

private suspend fun startRuntime(service: LocalRuntimeService) {
    service.manager.start()
}
