/*
 * Runs the CLI installer's update for the manager's package and folds the outcome into the
 * manager's state flow. On success it checks health first, then sets installed, the new version,
 * an idle install state and a lastUpdate result. On failure only the install field changes, to a
 * Failure carrying a message.
 */
package app.runtime

import kotlinx.coroutines.flow.update

internal class CodexUpdateStateCoroutine(
    private val manager: AgentAccountManager,
    private val previousVersion: String?,
) {
    suspend fun run() {
        val stateFlow = manager.state
        val previous = previousVersion
        val result = runCatching { manager.cliInstaller.update(manager.cliPackage) }
        if (result.isSuccess) {
            val version = result.getOrThrow()
            manager.healthMonitor.checkHealth()
            stateFlow.update {
                it.copy(
                    installed = true,
                    version = version,
                    install = UpdateInstallState.Idle,
                    lastUpdate =
                        if (previous.isNullOrBlank() || previous == version) {
                            // A null or blank previous version, or one equal to the new version,
                            // gives AlreadyLatest; for example, previous 1.2 and new 1.3 give
                            // Updated(1.2, 1.3).
                            CodexUpdateResult.AlreadyLatest(version)
                        } else {
                            CodexUpdateResult.Updated(previous = previous, current = version)
                        },
                )
            }
        } else {
            // The message joins the exception message with a non-blank cause message using ": ";
            // if neither exists it is null.
            result.exceptionOrNull()?.let { cause ->
                val message =
                    listOfNotNull(
                        cause.message,
                        cause.cause?.message?.takeIf(String::isNotBlank),
                    )
                        .joinToString(": ")
                        .takeIf(String::isNotBlank)
                stateFlow.update {
                    it.copy(
                        install = UpdateInstallState.Failure(message),
                    )
                }
            }
        }
    }
}
