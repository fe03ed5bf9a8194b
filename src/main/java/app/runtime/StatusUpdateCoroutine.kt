/*
 * Runs an update and records the outcome in the controller's uiState. On success it marks the
 * runtime installed with the new version, and clears cached workspaces and version state unless
 * the version equals previousVersion. On failure it stores the error message, but rethrows
 * cancellation.
 */
package app.runtime

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun statusUpdateCoroutine(scope : CoroutineScope, controller : RuntimeController, previousVersion : String?) {
    runCatching {
        // A non-String result throws ClassCastException, which onFailure then reports.
        controller.runtimeState.update(controller::setInstallProgress) as String
    }.onSuccess { versionString : String ->
        // A different version drops the cached data
        if (previousVersion == null || previousVersion != versionString) {
            val cache = controller.agentContext.cache
            cache.cachedWorkspaces = null
            cache.versionState.value = null
        }
        // For example, previous "1.0" and new "1.1" give AntigravityUpdated. A null or blank
        // previous version gives AlreadyLatest.
        val uiState = controller.uiState
        uiState.value = uiState.value.copy(
            installed = true,
            version = versionString,
            install = UpdateCompleted(versionString),
            lastUpdate = if (previousVersion != null && !previousVersion.isBlank() && previousVersion != versionString) AntigravityUpdated(previousVersion, versionString) else AlreadyLatest(versionString),
        )
    }.onFailure { error : Throwable ->
        if (error is CancellationException) throw error
        val uiState = controller.uiState
        val errorMessage = error.message ?: "Update failed"
        uiState.value = uiState.value.copy(
            install = FailedResult3(errorMessage),
        )
    }
}
