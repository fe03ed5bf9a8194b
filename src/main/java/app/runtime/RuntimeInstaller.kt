package app.runtime

import kotlinx.serialization.json.Json
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the optional per-workspace startup commands from `.and-code/startup-commands.json`
 * inside the proot environment.
 */
class RuntimeInstaller(
    private val baseDir: File,
    /** Supplies the GitHub token handed to the programs in the rootfs. */
    private val tmpDirProvider: () -> String?,
) {
    private val workspaceDir: File = File(baseDir, "workspace")
    private val processStarter: (command: List<String>, environment: Map<String, String>, logFile: File) -> Process =
        { command, environment, logFile -> CommandRunner.start(command, environment = environment, redirectErrorStream = true, logFile = logFile) }
    private val timeoutSeconds: Long = 10L
    /**
     * 1024 * 1024 = 1,048,576 bytes per startup command log.
     */
    private val maxLogBytes: Long = 1024L * 1024L

    /** Environment for commands run in the proot; creates `proot-tmp` under [baseDir] first. */
    fun buildEnvironment(installed: InstalledRuntime): Map<String, String> =
        prootEnvironment(
            installed.commandSuite.buildEnvironment(),
            File(baseDir, "proot-tmp").apply { mkdirs() },
            tmpDirProvider(),
        )

    /**
     * Best-effort: for each non-blank command, first runs its optional ready check (the command
     * is skipped when the check exits with 0 within [timeoutSeconds]), otherwise starts the
     * command with its output in `logs/startup-command-<index>.log`. A missing or unreadable
     * config and commands that fail to start are ignored.
     */
    fun runStartupCommands(installed: InstalledRuntime) {
        // A missing file or a parse failure ends the whole run before any command starts.
        val config = File(workspaceDir, ".and-code/startup-commands.json")
            .takeIf { it.isFile }
            ?.let { runCatching { json.decodeFromString(StartupCommandsConfig.serializer(), it.readText()) }.getOrNull() }
            ?: return
        val logDir = File(baseDir, "logs").also { it.mkdirs() }
        config.commands.forEachIndexed { idx, cmd ->
            val shellCommand = cmd.command.trim().toString().takeIf { it.isNotEmpty() } ?: return@forEachIndexed
            // A blank ready check counts as none, so the command always starts.
            val readyPath = cmd.checkCommand?.takeUnless { it.isBlank() }

            if (readyPath != null) {
                // Each ready check gets its own temp log, which is deleted in the finally block
                // whatever the outcome.
                val readyLog = File.createTempFile("startup-check-", ".log", File(baseDir, "logs").also(File::mkdirs))
                val checkProcess = runCatching {
                    processStarter(
                        AgentEnvironment.prootCommand(installed.commandSuite, installed.rootfs, workspaceDir) +
                            arrayOf("-w", "/workspace", "/bin/sh", "-lc", readyPath),
                        buildEnvironment(installed),
                        readyLog,
                    )
                }.getOrNull()
                val ready = try {
                    if (checkProcess == null) {
                        false
                    } else {
                        try {
                            val finished = checkProcess.waitFor(timeoutSeconds, TimeUnit.SECONDS)
                            // A check that is still running at the timeout is killed and counts as
                            // not ready.
                            if (!finished) checkProcess.destroyForcibly()
                            // exitValue is only read once the process has finished; on a live
                            // process it would throw.
                            finished && checkProcess.exitValue() == 0
                        } catch (e: InterruptedException) {
                            // Restores the interrupt flag so callers can still see the
                            // interruption.
                            Thread.currentThread().interrupt()
                            checkProcess.destroyForcibly()
                            false
                        }
                    }
                } finally {
                    readyLog.delete()
                }
                // An already satisfied ready check means the command is not started again.
                if (ready) return@forEachIndexed
            }

            // The log file name is fixed per index, so later runs write to the same file.
            val outputFile = File(logDir, "startup-command-$idx.log")
            outputFile.useMaxSize(maxLogBytes)
            runCatching {
                processStarter(
                    AgentEnvironment.prootCommand(installed.commandSuite, installed.rootfs, workspace = workspaceDir) +
                        arrayOf("-w", "/workspace", "/bin/sh", "-lc", shellCommand),
                    buildEnvironment(installed),
                    outputFile,
                )
            }
            // The started process is left running; nothing waits for it.
        }
    }

    /**
     * ignoreUnknownKeys lets the config carry extra fields without failing to decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
}
