/*
 * Signs the Claude runtime out by running its CLI logout command, then sets auth to LoggedOut and
 * calls the owner's checkForUpdates.
 */
package app.runtime

class ClaudeAuthLogout(private val owner: ChatViewModel) {
    suspend fun run() {
        val claude = owner.host.runtimes.claude
        CommandExecutor(
            runtimeDirectory = claude.runtimeDir,
            installedRuntimeProvider = claude.nodeProvider,
            accessCoordinator = claude.accessCoordinator,
            timeoutSeconds = 60,
        ).execute("/usr/bin/claude auth logout", timeout = 60)
        claude.authState.value = LoggedOut
        owner.checkForUpdates()
    }
}
