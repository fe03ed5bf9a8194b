package app.runtime

import java.io.File
import java.util.concurrent.TimeUnit

/** Starts `agy` in the Antigravity rootfs for [SessionManager]. */
class CommandSession(
    val rootDir: File,
    val accountProvider: () -> InstalledRuntime?,
    val valueProvider: () -> String?,
) {
    /**
     * Starts `agy` with [arguments] in [workingDirectory]; stderr goes to `logs/antigravity.log`.
     * Its input is closed unless the caller writes to it ([keepInput], the sign-in's code).
     */
    fun start(installed: InstalledRuntime, workingDirectory: String, arguments: List<String>, keepInput: Boolean = false): Process {
        val workspace = File(rootDir, "workspace").apply { mkdirs() }
        val command = RuntimeCommands.prootCommand(installed, workspace.absolutePath, emptyList(), true) +
            listOf("-w", workingDirectory.ifBlank { "/workspace" }, "/usr/local/bin/agy") + arguments
        val builder = ProcessBuilder(command).directory(rootDir)
            .redirectError(ProcessBuilder.Redirect.appendTo(File(rootDir, "logs/antigravity.log").apply { parentFile?.mkdirs() }))
        builder.environment().clear()
        builder.environment().putAll(RuntimeCommands.environment(installed, File(rootDir, "proot-tmp").apply { mkdirs() }, valueProvider()))
        return builder.start().also { if (!keepInput) it.outputStream.close() }
    }

    /** The workspace folders, as paths inside the rootfs. */
    fun listWorkspaces(installed: InstalledRuntime, workspace: File): List<String> =
        listOf("/workspace") + workspace.listFiles { file -> file.isDirectory && !file.name.startsWith(".") }.orEmpty().map { "/workspace/" + it.name }.sorted()

    /** Runs `agy` to the end with the selection's flags; a non-zero exit is a failure. */
    fun runAgent(
        appSessionId: String,
        modelString: String,
        cwd: String,
        agentId: String?,
        variant: String?,
        executionMode: String,
        modeOverride: AgentMode?,
        question: List<String>,
    ): Result<Unit> = runCatching {
        val installed = checkNotNull(accountProvider()) { "The Antigravity environment is not installed" }
        val arguments = ModelArgs.buildModelArgs(modelString, variant) + (modeOverride ?: AgentMode.DEFAULT).flags +
            listOf("--output-format", executionMode, "--print") + question
        val process = start(installed, cwd, arguments)
        process.inputStream.bufferedReader().use { it.readText() }
        check(process.waitFor(30, TimeUnit.MINUTES)) { "Antigravity did not finish for $appSessionId" }
        check(process.exitValue() == 0) { "Antigravity stopped (exit code ${process.exitValue()})" }
    }

    /** Forgets the sign-in: the token file goes. */
    fun signOut() {
        val installed = accountProvider() ?: return
        File(installed.antigravityRootfs ?: installed.rootfs, "root/.gemini/antigravity-cli/antigravity-oauth-token").delete()
    }
}

/** Runs [block], giving null for a failure. */
object BlockingTask {
    fun <T> run(block: () -> T): T? = runCatching(block).getOrNull()
}

/** The sessions whose run the user stopped. */
class StopTracker {
    val items: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
}

/** Writes [text] beside [file] and renames it over the file. */
fun writeFileAtomically(file: File, text: String) {
    val staged = File(file.parentFile, ".${file.name}.tmp")
    staged.writeText(text)
    if (!staged.renameTo(file)) {
        file.writeText(text)
        staged.delete()
    }
}
