package app.runtime

import java.io.File

class SessionSettings(
    val runtimeDirectory: File,
    val installedRuntimeProvider: () -> InstalledRuntime?,
    val accessCoordinator: AccessCoordinator,
    val timeoutSeconds: Long = 15,
    val messages: UiStrings = DefaultMessages,
) {
    val maxOutputChars = 4_000

    init {
        // A zero or negative timeout throws IllegalArgumentException.
        require(timeoutSeconds > 0)
    }

    /**
     * Runs one command at a time per SessionSettings, inside accessCoordinator's access.
     */
    @Synchronized
    fun execute(commandText: String, timeout: Long): CommandResult =
        accessCoordinator.withAccess(CommandRun(timeout, this, commandText))
}
