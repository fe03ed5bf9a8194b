/*
 * Runs shell commands and terminals inside the local runtime's rootfs through proot, and hosts
 * Claude Code sessions. Git status and diffs come from git run in the rootfs, file reads and
 * searches go through OpenCodeFileService, and MCP servers come from parsing `claude mcp list`. A
 * prompt first stops the session's earlier run, stores the user's message, then starts claude. One
 * coroutine feeds each output line to a StreamParserState that updates the transcript and emits
 * events, while another polls the permission bridge. runningSessions holds one run per session,
 * and `running` mirrors its keys. claude-session-ids.json maps app sessions to Claude's session
 * ids for --resume.
 */
package app.runtime

import android.content.Context
import app.agent.status.AgentId
import app.agent.status.RateLimitGroup
import app.agent.status.SubscriptionRateLimit
import app.agent.status.PermissionMode as PermissionReplyMode
import app.ui.OpenCodeFileService
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.QuestionRequest
import com.dalvaro.andcode.core.storage.DeviceStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Runs commands inside the local runtime's rootfs, and hosts Claude Code there: each prompt is a
 * `claude -p --output-format stream-json` run whose output [StreamParserState] turns into the
 * session's transcript and [events]; the permission hook's requests arrive through [bridge].
 */
class CommandRunner(val context: Context) {
    /**
     * Resolved on every access: a context that is itself the LocalRuntimeApp is used directly,
     * otherwise its applicationContext is cast and the cast throws if it is not one.
     */
    private val app: LocalRuntimeApp get() = (context as? LocalRuntimeApp) ?: context.applicationContext as LocalRuntimeApp

    /**
     * Read through the app on every access, so the runner never keeps its own CodexClient.
     */
    val environment: CodexClient get() = app.codexClient

    /** The runtime directory: rootfs, workspace, logs and the Claude Code files. */
    val workspaceRoot: File get() = environment.baseDir

    val rootDir: File get() = workspaceRoot

    val resources = ContextHolder(context)

    /**
     * Every emission here uses tryEmit, which never suspends: with no collector an event is simply
     * dropped, and once 512 events wait for a slow collector further ones are lost.
     */
    val events = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 512)

    /** The Claude Code run of each session while it works. */
    val runningSessions = ConcurrentHashMap<String, ClaudeRun>()

    /**
     * Reassigned with a fresh copy of runningSessions' keys after every add or remove, so
     * collectors of sessionStates see each change.
     */
    private val running = MutableStateFlow<Set<String>>(emptySet())

    /** The sessions with a Claude Code run in progress. */
    val sessionStates: StateFlow<Set<String>> get() = running

    val transcripts = ClaudeTranscripts(File(workspaceRoot, "claude-transcripts"))

    /**
     * The bridge receives the rootfs only while it exists as a directory, and null otherwise.
     */
    val bridge = ClaudePermissionBridge { environment.rootfs.takeIf { it.isDirectory } }

    /** Claude's latest subscription usage; a window a new reading lacks keeps its earlier value. */
    val rateLimit = MutableStateFlow<SubscriptionRateLimit?>(null)

    /** Model ids Claude Code reported, with the full model name it runs them as. */
    val resolvedModels = MutableStateFlow<Map<String, String>>(emptyMap())

    /**
     * Slash command names from the most recent run's report, each report replacing the whole list.
     * The field is volatile because the parser callback sets it from an IO thread.
     */
    @Volatile
    var commands: List<String> = emptyList()
        private set

    /**
     * Skill names Claude Code reported; skills() adds those that have no folder on disk.
     */
    @Volatile
    private var skillNames: List<String> = emptyList()

    /**
     * With SupervisorJob, one run's failing coroutine does not cancel the other sessions' readers
     * and bridge watchers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Maps each app session id to Claude's own session id, which a later prompt passes as
     * --resume.
     */
    private val claudeSessionsFile = File(workspaceRoot, "claude-session-ids.json")

    /**
     * Host-side file access to the workspace and rootfs, including device storage mounts, for
     * search, listing and reads.
     */
    private val storage = OpenCodeFileService(File(workspaceRoot, "workspace"), File(workspaceRoot, "environment/rootfs"), DeviceStorage::mounts)

    /**
     * Request ids already turned into events, so each bridge request is announced once across the
     * 500 ms polls of watchBridge.
     */
    private val announced = ConcurrentHashMap.newKeySet<String>()

    fun installedRuntime(): InstalledRuntime? = environment.installedRuntime()

    /** Runs [command] with `/bin/sh -lc` in [directory] of the rootfs; exit code 127 when it cannot run. */
    fun execute(command: String, timeoutSeconds: Long, directory: String = SHELL_DIRECTORY): LocalRuntimeCommandResult {
        // Exit code 127, the shell's code for a command not found, stands for a missing runtime
        // too.
        val installed = installedRuntime() ?: return LocalRuntimeCommandResult(127, "The local runtime is not installed")
        val builder = ProcessBuilder(shellCommand(installed, directory, command)).directory(workspaceRoot).redirectErrorStream(true)
        // The inherited environment is cleared so the process sees only what environmentFor builds
        // and none of the app's own variables.
        builder.environment().clear()
        builder.environment().putAll(environmentFor(installed, emptyMap()))
        val process = runCatching { builder.start() }.getOrElse { return LocalRuntimeCommandResult(127, it.message.orEmpty()) }
        val output = StringBuilder()
        val reader = Thread { runCatching { process.inputStream.bufferedReader().use { output.append(it.readText()) } } }.apply { start() }
        // On timeout the process tree is killed and the reader gets one second. Whatever output
        // was read by then comes back with exit code 124, the code timeout(1) uses.
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            killProcessTree(process)
            reader.join(1_000)
            return LocalRuntimeCommandResult(124, output.toString().trim())
        }
        // Waits up to two seconds for the reader to finish appending after a normal exit.
        reader.join(2_000)
        return LocalRuntimeCommandResult(process.exitValue(), output.toString().trim())
    }

    /**
     * Runs in /root, the default directory.
     */
    fun run(command: String, timeoutSeconds: Long): LocalRuntimeCommandResult = execute(command, timeoutSeconds)

    /** The output of [command], or null when it fails. */
    fun runCommand(timeoutSeconds: Long, directory: String, command: String): String? =
        execute(command, timeoutSeconds, directory).takeIf { it.exitCode == 0 }?.output

    /**
     * A blank directory falls back to /root; the directory is passed to proot as -w, a path inside
     * the rootfs.
     */
    private fun shellCommand(installed: InstalledRuntime, directory: String, command: String): List<String> =
        RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, File(workspaceRoot, "workspace").apply { mkdirs() }) +
            listOf("-w", directory.ifBlank { SHELL_DIRECTORY }, "/bin/sh", "-lc", command)

    /**
     * Map addition lets the keys in extra override the proot environment, as openTerminal does
     * with TERM.
     */
    private fun environmentFor(installed: InstalledRuntime, extra: Map<String, String>): Map<String, String> =
        prootEnvironment(installed.commandSuite.buildEnvironment(), File(workspaceRoot, "proot-tmp").apply { mkdirs() }, app.agentConfig.gitHubToken()) + extra

    /** Opens a login shell in a pseudo-terminal of [rows] x [columns], starting in [startDirectory]. */
    fun openTerminal(request: TerminalOpenRequest): TerminalSession {
        // Throws IllegalStateException when no runtime is installed.
        val installed = checkNotNull(installedRuntime()) { "The local runtime is not installed" }
        // Clamped to 5..100 rows and 20..240 columns, so 300 columns becomes 240; stty's errors
        // are discarded.
        val resize = "stty rows " + request.rows.coerceIn(5, 100) + " cols " + request.columns.coerceIn(20, 240) + " 2>/dev/null"
        // Only an absolute path is used. If cd into it fails, the shell falls back to /root, and a
        // relative or null start directory goes straight to /root.
        val changeDirectory = request.startDirectory?.takeIf { it.startsWith("/") }
            ?.let { "cd " + RuntimeCommands.shellQuote(it) + " 2>/dev/null || cd /root" } ?: "cd /root"
        // script gives the shell a pseudo-terminal and records to /dev/null. bash -l is exec'd
        // when present, otherwise sh -l, so the login shell replaces the wrapper.
        val command = RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, File(workspaceRoot, "workspace").apply { mkdirs() }) +
            listOf("-w", "/root", "/usr/bin/script", "-qefc", "$resize; $changeDirectory; if command -v bash >/dev/null 2>&1; then exec bash -l; else exec sh -l; fi", "/dev/null")
        val builder = ProcessBuilder(command).directory(workspaceRoot).redirectErrorStream(true)
        builder.environment().clear()
        builder.environment().putAll(environmentFor(installed, mapOf("TERM" to "xterm-256color", "COLORTERM" to "truecolor", "LANG" to "C.UTF-8")))
        return TerminalSession(builder.start())
    }

    // Claude Code.

    fun version(): String? {
        // null whenever claude exits non-zero, for example when it is not installed.
        val result = execute("/usr/bin/claude --version", 30L)
        if (result.exitCode != 0) return null
        // The first non-blank line up to its first space; a first line "abc def" yields "abc".
        return result.output.lineSequence().firstOrNull { it.isNotBlank() }?.trim()?.substringBefore(' ')
    }

    /**
     * Unhealthy, with an empty version, whenever version() finds no claude.
     */
    fun health(): OpenCodeHealth = version()?.let { OpenCodeHealth(true, it) } ?: OpenCodeHealth(false, "")

    fun readVersion(): String? = version()

    /** Updates Claude Code to the newest npm release; a failed run throws with its output. */
    fun update() {
        // Throws IllegalStateException when no runtime is installed; runInRootfs throws
        // IOException on failure or after 30 minutes.
        val installed = checkNotNull(installedRuntime()) { "The local runtime is not installed" }
        environment.runInRootfs(installed.rootfs, installed.commandSuite, "npm install -g @anthropic-ai/claude-code@latest && ln -sf /usr/local/bin/claude /usr/bin/claude", 1_800L)
    }

    fun gitHubToken(): String? = app.agentConfig.gitHubToken()

    /** The installed runtime and the GitHub token, as the title generator asks for them. */
    fun runtimeProvider(): InstalledRuntime? = installedRuntime()

    /**
     * Returns the GitHub token.
     */
    fun providerLabel(): String? = gitHubToken()

    /**
     * Installs Claude Code with npm in the rootfs and records it in the runtime metadata; without an
     * environment yet, the environment is installed with Claude Code in it.
     */
    fun install(listener: InstallListener) {
        val installed = installedRuntime()
        // With no environment yet, the whole environment is installed with OpenCode and Claude
        // Code, and that install reports its own progress to the listener.
        if (installed == null) {
            environment.install(setOf(AgentId.OPEN_CODE, AgentId.CLAUDE_CODE), false, listener)
            return
        }
        listener(0f, "Installing Claude Code", AgentId.CLAUDE_CODE)
        // apk provides Node and npm first. The symlink makes /usr/bin/claude, the path every other
        // call here runs, point at npm's binary.
        environment.runInRootfs(installed.rootfs, installed.commandSuite, "apk add --no-cache nodejs npm bash git ca-certificates && npm install -g @anthropic-ai/claude-code && ln -sf /usr/local/bin/claude /usr/bin/claude", 1_800L)
        // The component is recorded only when metadata can be read; without it Claude Code is
        // installed but not listed.
        environment.metadata()?.let { environment.writeMetadata(it.with(AgentId.CLAUDE_CODE)) }
        listener(1f, "Installed Claude Code", AgentId.CLAUDE_CODE)
    }

    /** The workspace folders, as paths inside the rootfs. */
    fun workspaceDirectories(): List<String> =
        listOf("/workspace") + File(workspaceRoot, "workspace").listFiles { file -> file.isDirectory && !file.name.startsWith(".") }
            .orEmpty().map { "/workspace/" + it.name }.sorted()

    fun deleteSession(sessionId: String) {
        // The run is stopped before its transcript is deleted.
        abort(sessionId)
        transcripts.delete(sessionId)
        // Reading and rewriting the id map happens under the runner's monitor, the same one the
        // prompt callback takes, so two concurrent updates cannot drop each other's entries.
        synchronized(this) { saveClaudeSessionIds(claudeSessionIds() - sessionId) }
    }

    // Files and git of a session's folder.

    fun status(directory: String?): List<OpenCodeFileChange> {
        val dir = directory ?: "/workspace"
        // Any git failure, such as a folder that is not a repository, gives an empty list.
        val porcelain = runCommand(60L, dir, "git status --porcelain=v1") ?: return emptyList()
        val counts = numstat(dir)
        // Porcelain lines are two status letters, a space and a path, so shorter lines are
        // skipped.
        return porcelain.lineSequence().filter { it.length > 3 }.map { line ->
            val code = line.substring(0, 2)
            // For a rename "old -> new" only the new path is kept, and surrounding quotes git adds
            // are trimmed.
            val path = line.substring(3).substringAfter(" -> ").trim('"')
            // Counts come from a diff against HEAD, so an untracked file has no entry and shows 0
            // additions and 0 deletions.
            val (added, deleted) = counts[path] ?: (0 to 0)
            // D anywhere in the code wins, then "??" or A means added; for example "AM" is added,
            // "RM" is modified.
            OpenCodeFileChange(path = path, additions = added, deletions = deleted, status = when {
                'D' in code -> "deleted"
                code == "??" || 'A' in code -> "added"
                else -> "modified"
            })
        }.toList()
    }

    fun diff(directory: String?, context: Int?): List<OpenCodeFileChange> {
        val dir = directory ?: "/workspace"
        // One git diff per changed file, with 3 context lines by default. A failing git leaves the
        // patch null, and an untracked file's diff against HEAD is empty.
        return status(dir).map { change ->
            val patch = runCommand(60L, dir, "git --no-pager diff --unified=${context ?: 3} HEAD -- " + RuntimeCommands.shellQuote(change.path.orEmpty()))
            change.copy(patch = patch)
        }
    }

    /**
     * Null when git fails or prints nothing; a detached HEAD reads as "HEAD".
     */
    fun info(directory: String?): OpenCodeVcsInfo =
        OpenCodeVcsInfo(branch = runCommand(60L, directory ?: "/workspace", "git rev-parse --abbrev-ref HEAD")?.trim()?.takeIf { it.isNotEmpty() })

    /**
     * Binary files report "-" counts, which become 0. Paths are traced like this: "src/{a => b}/f"
     * becomes "src/b/f", and "src/{x => }/f" becomes "src//f" and then "src/f".
     */
    private fun numstat(directory: String): Map<String, Pair<Int, Int>> =
        runCommand(60L, directory, "git --no-pager diff --numstat HEAD").orEmpty().lineSequence().mapNotNull { line ->
            val parts = line.split('\t')
            // A rename's new path: "old => new", or "dir/{old => new}/file" with the renamed part in braces.
            if (parts.size < 3) null else parts[2].trim('"').replace(Regex("""\{[^{}]* => ([^{}]*)\}"""), "$1").substringAfter(" => ").replace("//", "/").removePrefix("/") to ((parts[0].toIntOrNull() ?: 0) to (parts[1].toIntOrNull() ?: 0))
        }.toMap()

    fun search(pattern: String, directory: String?): List<OpenCodeSearchMatch> = storage.searchText(directory, pattern)

    fun findFiles(query: String, directory: String?, limit: Int?): List<String> = storage.findFiles(directory, query, limit)

    fun readFile(path: String, directory: String?): OpenCodeFileContent = storage.readFile(directory ?: "/workspace", path)

    /**
     * Directory and path are joined with "/": ("/workspace/a", "src") gives "/workspace/a/src",
     * and both null gives "/workspace".
     */
    fun listFiles(path: String?, directory: String?): List<OpenCodeFileNode> =
        storage.listDirectory(listOfNotNull(directory, path).joinToString("/").ifEmpty { "/workspace" })

    // MCP servers and catalogs.

    /** Runs a `claude mcp` command; a failure throws with its output. */
    fun runShell(command: String): String {
        val result = execute(command, 120L)
        // Throws IllegalStateException carrying the output, or the exit code when the output is
        // blank.
        check(result.exitCode == 0) { result.output.ifBlank { "Command failed (exit code ${result.exitCode})" } }
        return result.output
    }

    /** `claude mcp list`, whose lines read `name: command-or-url (...) - status`. */
    fun mcpServers(): List<McpServer> {
        // Any failure of the listing yields no servers.
        val output = runCatching { runShell("/usr/bin/claude mcp list 2>&1") }.getOrElse { return emptyList() }
        return output.lineSequence().mapNotNull { line ->
            val colon = line.indexOf(':')
            // Indented lines, and lines with no name before a colon, are skipped.
            if (colon <= 0 || line.startsWith(" ")) return@mapNotNull null
            val name = line.substring(0, colon).trim()
            val rest = line.substring(colon + 1).trim()
            val dash = rest.lastIndexOf(" - ")
            val target = (if (dash >= 0) rest.substring(0, dash) else rest).trim()
            // For "srv: npx foo (stdio) - ✓ Connected", the name is "srv", the target "npx foo
            // (stdio)", the status "Connected" once the non-letters before it are trimmed, and the
            // command "npx foo".
            val status = if (dash >= 0) rest.substring(dash + 3).trimStart { !it.isLetter() }.trim() else null
            val address = target.substringBefore(" (").trim()
            // An http or https address makes a remote server with a url; anything else is local
            // with a command.
            val remote = address.startsWith("http://") || address.startsWith("https://")
            McpServer(name = name, status = status, type = if (remote) "remote" else "local", command = address.takeUnless { remote }, url = address.takeIf { remote })
        }.toList()
    }

    /**
     * True only when logout exits with code 0.
     */
    fun removeMcpAuth(name: String): Boolean =
        execute("/usr/bin/claude mcp logout " + RuntimeCommands.shellQuote(name) + " 2>&1", 120L).exitCode == 0

    /** Of [roots], the folders that exist. */
    fun listDirs(roots: List<File>): List<File> = roots.filter { it.isDirectory }

    fun skills(): List<OpenCodeSkill> {
        val skillsDir = File(environment.rootfs, "root/.claude/skills")
        // Only folders holding a SKILL.md count as skills on disk.
        val files = skillsDir.listFiles { file -> File(file, "SKILL.md").isFile }.orEmpty().map {
            OpenCodeSkill(it.name, location = "/root/.claude/skills/" + it.name)
        }
        val names = files.map { it.name }.toSet()
        // Reported names with no folder on disk are added without a location.
        return files + skillNames.filterNot { it in names }.map { OpenCodeSkill(it) }
    }

    // Prompts.

    /**
     * Sends [request] to Claude Code in [record]'s folder, resuming the Claude session when there is
     * one. The run's output becomes events until its `result` line.
     */
    fun prompt(sessionId: String, record: ClaudeSessionRecord, request: PromptRequest, modelId: String?, variant: String?, systemPrompt: String? = null) {
        // Throws IllegalStateException when no runtime is installed, before anything is stored.
        val installed = checkNotNull(installedRuntime()) { "The local runtime is not installed" }
        // A session has at most one process: any earlier run is killed and its open tools are
        // closed first.
        abort(sessionId)
        // The permission hook is installed only when the bridge has a base directory. An install
        // failure is ignored and the run starts anyway.
        bridge.baseDirectory?.let { runCatching { bridge.install(context, installed.rootfs) } }
        val now = System.currentTimeMillis()
        val userId = "user-" + UUID.randomUUID()
        val userInfo = OpenCodeMessageInfo(id = userId, sessionId = sessionId, role = "user", time = OpenCodeTime(created = now))
        val userPart = OpenCodePart(id = "$userId-text", sessionId = sessionId, messageId = userId, type = "text", text = request.text)
        // The user's message is stored and announced before the process starts, so it stays in the
        // transcript even when builder.start() throws.
        transcripts.upsert(sessionId, OpenCodeMessage(userInfo, listOf(userPart)))
        events.tryEmit(OpenCodeEvent.MessageUpdated(userInfo))
        events.tryEmit(OpenCodeEvent.MessagePartUpdated(userPart))

        val mode = ConfigOption.fromId(record.permissionMode)
        val arguments = buildList {
            addAll(listOf("/usr/bin/claude", "-p", "--output-format", "stream-json", "--verbose", "--include-partial-messages", "--permission-mode", mode.key))
            addAll(ModelArgs.buildModelArgs(modelId ?: record.model, null))
            // Claude's efforts run from "low" to "max" (ModelOptions); ModelArgs keeps Antigravity's three only.
            variant?.takeIf { it in ModelOptions.EFFORTS }?.let { addAll(listOf("--effort", it)) }
            // Resumes the Claude session saved by an earlier run of this session, if one exists.
            claudeSessionIds()[sessionId]?.let { addAll(listOf("--resume", it)) }
            systemPrompt?.takeIf { it.isNotBlank() }?.let { addAll(listOf("--append-system-prompt", it)) }
            // "--" ends the options, so a prompt that begins with a dash is not read as a flag.
            add("--")
            add(attachmentsText(request))
        }
        // A missing or blank session folder runs in /workspace.
        val directory = record.session.directory?.takeIf { it.isNotBlank() } ?: "/workspace"
        val command = RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, File(workspaceRoot, "workspace").apply { mkdirs() }) +
            listOf("-w", directory) + arguments
        // stderr is appended to logs/claude.log, while stdout stays a pipe for the parser.
        val builder = ProcessBuilder(command).directory(workspaceRoot)
            .redirectError(ProcessBuilder.Redirect.appendTo(File(workspaceRoot, "logs/claude.log").apply { parentFile?.mkdirs() }))
        builder.environment().clear()
        // The session id, permission mode and bridge path are passed in variables, where the
        // permission hook inside the rootfs can read them.
        builder.environment().putAll(environmentFor(installed, mapOf(
            "AND_CODE_SESSION_ID" to sessionId,
            "AND_CODE_PERMISSION_MODE" to mode.key,
            "AND_CODE_BRIDGE_DIR" to ClaudePermissionBridge.BRIDGE_PATH,
        )))
        val process = builder.start()
        // Closing stdin gives claude end of input at once, so it never waits for more.
        process.outputStream.close()
        // The parser's report saves Claude's session id under the runner's monitor. It also
        // records the resolved model under the requested id and replaces the command and skill
        // lists.
        val parser = StreamParserState(sessionId, transcripts, { events.tryEmit(it) }, modelId ?: record.model, ::mergeRateLimit) { claudeId, model, commands, skills ->
            if (claudeId != null) synchronized(this@CommandRunner) { saveClaudeSessionIds(claudeSessionIds() + (sessionId to claudeId)) }
            if (model != null) resolvedModels.value = resolvedModels.value + ((modelId ?: record.model) to model)
            if (commands != null) this@CommandRunner.commands = commands
            if (skills != null) skillNames = skills
        }
        val run = ClaudeRun(process, parser)
        runningSessions[sessionId] = run
        // The session is registered before either coroutine starts, because watchBridge stops as
        // soon as the map no longer holds this run.
        running.value = runningSessions.keys.toSet()
        events.tryEmit(OpenCodeEvent.SessionStatusChanged(sessionId, "busy"))
        scope.launch { watchBridge(sessionId, run) }
        scope.launch {
            // Lines are read until end of stream; a read failure is kept as the failure reason.
            val failure = runCatching { process.inputStream.bufferedReader().forEachLine { parser.accept(it) } }.exceptionOrNull()
            runCatching { process.waitFor() }
            // remove(key, value) removes the entry only while this run is still registered, so a
            // newer run of the session is left in place.
            if (runningSessions.remove(sessionId, run)) running.value = runningSessions.keys.toSet()
            // A run that ended without a result line and was not aborted is reported: its open
            // tools are closed, the last assistant message is marked failed, and SessionError
            // comes before SessionIdle.
            if (!parser.completed && !run.aborted) {
                // The reason is the read failure's message, else the exit code, else "process
                // exited" when even that cannot be read.
                val reason = context.getString(R.string.error_process_finished, failure?.message ?: runCatching { "exit code " + process.exitValue() }.getOrDefault("process exited"))
                transcripts.closeWithError(sessionId, reason)
                transcripts.fail(sessionId, reason)
                events.tryEmit(OpenCodeEvent.SessionError(sessionId, reason))
                events.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
            }
        }
    }

    /**
     * Only the first group is kept. A window missing from the new reading keeps its earlier value,
     * so a reading with only fiveHour keeps the old weekly.
     */
    private fun mergeRateLimit(usage: SubscriptionRateLimit) {
        val previous = rateLimit.value?.groups?.firstOrNull()
        val latest = usage.groups.first()
        rateLimit.value = if (previous == null) usage else
            SubscriptionRateLimit(listOf(RateLimitGroup(latest.id, latest.label ?: previous.label, latest.fiveHour ?: previous.fiveHour, latest.weekly ?: previous.weekly)), usage.updatedAtMs)
    }

    /** A slash command is a prompt that starts with it. */
    fun runCommand(sessionId: String, record: ClaudeSessionRecord, command: String, arguments: String) {
        // ("/review", "") gives "/review", with the leading slash normalised and the trailing
        // space trimmed. The model comes from the record and the effort from record.effort.
        prompt(sessionId, record, PromptRequest(text = ("/" + command.removePrefix("/") + " " + arguments).trim()), null, record.effort)
    }

    /** Image and file attachments are named in the prompt; Claude Code reads them from the workspace. */
    private fun attachmentsText(request: PromptRequest): String {
        // Without attachments the prompt text is sent unchanged.
        if (request.attachments.isEmpty()) return request.text
        val dir = File(workspaceRoot, "workspace/.and-code/attachments").apply { mkdirs() }
        val names = request.attachments.mapNotNull { attachment ->
            val data = attachment.url.substringAfter("base64,", "").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // The random prefix keeps same-named files apart, and '/' becomes '_' so the file
            // stays in the attachments folder.
            val file = File(dir, UUID.randomUUID().toString() + "-" + attachment.filename.replace('/', '_'))
            // An attachment whose payload does not decode or cannot be written is left out of the
            // prompt.
            runCatching { file.writeBytes(java.util.Base64.getDecoder().decode(data)) }.getOrNull() ?: return@mapNotNull null
            "/workspace/.and-code/attachments/" + file.name
        }
        // Each saved path is appended as its own paragraph, given as a path inside the rootfs.
        return request.text + names.joinToString("") { "\n\nAttached file: $it" }
    }

    /** Stops [sessionId]'s run; the session ends idle. */
    fun abort(sessionId: String) {
        // Does nothing when the session has no run.
        val run = runningSessions.remove(sessionId) ?: return
        // Set before the kill, so the reader coroutine sees the exit as an abort and does not
        // report it as a failure.
        run.aborted = true
        running.value = runningSessions.keys.toSet()
        killProcessTree(run.process)
        // Tools still pending or running are ended with the error "Stopped".
        transcripts.closeWithError(sessionId, "Stopped")
        events.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
    }

    /** Turns the hook's requests of a running session into permission and question events. */
    private suspend fun watchBridge(sessionId: String, run: ClaudeRun) {
        // Polls every 500 ms until the scope is cancelled or the session's run is removed or
        // replaced.
        while (scope.isActive && runningSessions[sessionId] === run) {
            for (request in bridge.pending().filter { it.androidSessionId == sessionId }) {
                // add returns false for an id already announced, so each request becomes at most
                // one event.
                if (!announced.add(request.requestId)) continue
                val question = bridge.toQuestionRequest(request)
                // Requests the bridge can read as questions become QuestionAsked; every other
                // request becomes a permission request.
                events.tryEmit(if (question != null) OpenCodeEvent.QuestionAsked(question) else OpenCodeEvent.PermissionAsked(bridge.toPermissionRequest(request)))
            }
            delay(500)
        }
    }

    fun replyToPermission(permissionId: String, reply: PermissionReplyMode, remember: Boolean): Boolean = bridge.reply(permissionId, reply, remember)

    fun rejectQuestion(requestId: String): Boolean = bridge.reject(requestId)

    /** Questions of sessions whose run still waits for them. */
    fun pendingQuestions(): List<QuestionRequest> =
        bridge.pending().filter { runningSessions[it.androidSessionId]?.process?.isAlive == true }.mapNotNull { bridge.toQuestionRequest(it) }

    /**
     * A missing or unreadable file reads as an empty map, so the next save writes only the new
     * entries.
     */
    private fun claudeSessionIds(): Map<String, String> =
        runCatching { json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), claudeSessionsFile.readText()) }.getOrDefault(emptyMap())

    /**
     * Takes the same runner monitor as synchronized(this), and write failures are ignored.
     */
    @Synchronized
    private fun saveClaudeSessionIds(ids: Map<String, String>) {
        runCatching {
            claudeSessionsFile.parentFile?.mkdirs()
            claudeSessionsFile.writeText(json.encodeToString(MapSerializer(String.serializer(), String.serializer()), ids))
        }
    }

    companion object {
        /** The folder of the rootfs that commands run in unless they name another (root's home). */
        const val SHELL_DIRECTORY = "/root"

        /** Starts [command] with exactly [environment], its output appended to [logFile]. */
        @JvmStatic
        fun start(command: List<String>, environment: Map<String, String>, redirectErrorStream: Boolean, logFile: File): Process {
            // The inherited environment is cleared, so the process gets exactly the given map.
            val builder = ProcessBuilder(command).redirectErrorStream(redirectErrorStream).redirectOutput(ProcessBuilder.Redirect.appendTo(logFile))
            builder.environment().clear()
            builder.environment().putAll(environment)
            return builder.start()
        }
    }
}

/** One Claude Code run of a session. */
class ClaudeRun(val process: Process, val parser: StreamParserState) {
    /**
     * Volatile because abort sets it on one thread while the reader coroutine checks it on
     * another.
     */
    @Volatile
    var aborted = false
}

/** Install progress: (fraction, step, agent). */
typealias InstallListener = (Float?, String, AgentId?) -> Unit

/** Ends [process] and every process it started. */
fun killProcessTree(process: Process) {
    // Without a pid only the process itself is destroyed.
    val pid = process.pidOrNull()
    // Descendants are gathered from /proc before the parent dies, while they can still be found
    // under it; drop(1) removes the process itself from the list.
    val pids = if (pid != null) DiscoverServices.descendantPids(pid) { DiscoverServices.childPids(File("/proc"), it) }.drop(1) else emptyList()
    process.destroy()
    // Each descendant is killed by pid, and failures are ignored.
    pids.forEach { child -> runCatching { android.os.Process.killProcess(child.toInt()) } }
    // A process still alive after two seconds is destroyed forcibly.
    if (!process.waitFor(2, TimeUnit.SECONDS)) process.destroyForcibly()
}

/** Thrown for an operation the agent runtime does not offer. */
fun unsupportedFeature(feature: String): Nothing = throw UnsupportedOperationException("$feature is not available for this agent")
