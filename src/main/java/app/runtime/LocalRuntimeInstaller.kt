/*
 * Finds the installed local runtime, then either starts it through the controller when force is
 * set or only publishes its version and port as RuntimeInstalled status.
 */
package app.runtime

import app.status.RuntimeInstalled
import kotlinx.coroutines.CoroutineScope

private class LocalRuntimeInstaller(
    private val installer: LocalRuntimeManager,
    private val force: Boolean,
    private val controller: LocalRuntimeController,
) {
    /**
     * Any thrown error, including a missing installation, is returned rather than thrown; null
     * means success.
     */
    suspend fun CoroutineScope.install(): Throwable? =
        runCatching {
            val installed = installer.findInstalled() ?: error("Local runtime is not installed")
            val metadata = installed.metadata
            if (force) {
                controller.start(installed)
            } else {
                controller.status.value = RuntimeInstalled(metadata.version, metadata.port)
            }
        }.exceptionOrNull()
}
