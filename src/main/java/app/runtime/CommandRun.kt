/*
 * Runs one shell command inside the rootfs through proot, while AccessCoordinator holds the
 * guard's read lock so an install cannot swap the environment mid-command. CommandRun is a
 * function object that AccessCoordinator invokes under that lock: it starts the process, drains
 * the output on a side thread, waits with a timeout and returns the trimmed output.
 */
package app.runtime

import java.io.File
import java.util.concurrent.TimeUnit

/** Lets commands run while no install swaps the environment underneath them. */
class AccessCoordinator(private val guard: ReadWriteGuard) {
    fun withAccess(run: CommandRun): LocalRuntimeCommandResult = guard.withReadLock { run() } as LocalRuntimeCommandResult
}

/**
 * One command of a [CommandExecutor]: `/bin/sh -lc` in the rootfs under /workspace, its output
 * capped at the executor's [CommandExecutor.maxOutputChars]; exit code 124 on timeout, 127 when
 * nothing is installed.
 */
class CommandRun(
    private val timeoutSeconds: Long,
    private val executor: CommandExecutor,
    private val commandText: String,
) : () -> LocalRuntimeCommandResult {
    override fun invoke(): LocalRuntimeCommandResult {
        val installed = executor.installedRuntimeProvider() ?: return LocalRuntimeCommandResult(127, "The local runtime is not installed")
        val baseDir = executor.runtimeDirectory
        val builder = ProcessBuilder(
            RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, File(baseDir, "workspace").apply { mkdirs() }) +
                listOf("-w", "/workspace", "/bin/sh", "-lc", commandText),
        ).directory(baseDir).redirectErrorStream(true)
        builder.environment().clear()
        builder.environment().putAll(prootEnvironment(installed.commandSuite.buildEnvironment(), File(baseDir, "proot-tmp").apply { mkdirs() }, null))
        // A process that cannot start is reported like a missing runtime, exit code 127, with the
        // exception's message.
        val process = runCatching { builder.start() }.getOrElse { return LocalRuntimeCommandResult(127, it.message.orEmpty()) }
        val output = StringBuilder()
        // Output is drained on its own thread, so a full pipe cannot stall the process while this
        // thread waits for it.
        val reader = Thread { runCatching { process.inputStream.bufferedReader().use { output.append(it.readText()) } } }.apply { start() }
        // A timeout of zero or less is raised to one second; for example, 0 waits 1 second.
        val finished = process.waitFor(timeoutSeconds.coerceAtLeast(1), TimeUnit.SECONDS)
        if (!finished) killProcessTree(process)
        reader.join(2_000)
        // Keeps the tail: with maxOutputChars 100, only the last 100 characters of a longer
        // trimmed output remain.
        val text = output.toString().trim().takeLast(executor.maxOutputChars)
        return LocalRuntimeCommandResult(if (finished) process.exitValue() else 124, text)
    }
}
