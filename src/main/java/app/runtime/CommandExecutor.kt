package app.runtime

import java.io.File

class CommandExecutor(
    val runtimeDirectory: File,
    val installedRuntimeProvider: () -> InstalledRuntime?,
    val accessCoordinator: AccessCoordinator,
    val timeoutSeconds: Long = 15,
    val messages: UiStrings? = null,
) {
    val maxOutputChars = 4_000

    /** The app's executor: commands run in the installed runtime, one at a time against installs. */
    constructor(file: File, codexSource: () -> InstalledRuntime?, readWriteGuard: ReadWriteGuard, fileSupplier: UiStrings) :
        this(file, codexSource, AccessCoordinator(readWriteGuard), 15, fileSupplier)

    /** The timeout a command gets when the caller names none. */
    val defaults: Long get() = timeoutSeconds

    init {
        // A zero or negative timeout throws IllegalArgumentException.
        require(timeoutSeconds > 0)
    }

    /**
     * Runs one command at a time per SessionSettings, inside accessCoordinator's access.
     */
    @Synchronized
    fun execute(commandText: String, timeout: Long): LocalRuntimeCommandResult =
        accessCoordinator.withAccess(CommandRun(timeout, this, commandText))
}
