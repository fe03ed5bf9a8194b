/*
 * Keeps Antigravity session records in a JSON list under dataDir, loading them at construction and
 * rewriting the whole list after every change, while message history lives in a separate store.
 * Runs of the agy CLI start through CommandSession: runPrompt registers the process in processes,
 * streams its output through AgyStreamParser into liveReplies and eventChannel, and a coroutine in
 * runScope stores the final reply and updates the record when the process ends. cancel marks the
 * session in stopTracker before stopping the process, so that coroutine does not report the
 * resulting exit code as a failure. It also lists workspaces, edits the runtime's MCP config and
 * reads the installed version.
 */
package app.runtime

import android.content.Context
import app.agent.status.WorkspaceRef
import app.ui.OpenCodeFileService
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.storage.DeviceStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Antigravity セッションレコードの永続化と `agy` サブプロセスの管理。
 *
 * - **メタデータ**: `filesDir/antigravity-sessions.json` にセッションレコードを保存する。
 * - **メッセージ**: `filesDir/antigravity-messages.json` を [AntigravityMessageStore] が扱う。
 */
class SessionManager(
    val dataDir: File,
    private val accountProvider: () -> InstalledRuntime?,
    private val githubToken: () -> String?,
) {
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 128)

    /**
     * Unknown keys in stored files are skipped on load, and encodeDefaults writes every field,
     * including those still at their defaults.
     */
    private val serializer = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private val sessionsFile = File(dataDir, "antigravity-sessions.json")
    /**
     * Used only to build messageStore below; this class reads and writes sessionsFile itself.
     */
    private val messagesFile = File(dataDir, "antigravity-messages.json")

    /** ディスク上の sessions レコード (ロード/保存の単位)。 */
    val records: MutableMap<String, SessionRecord> = Collections.synchronizedMap(mutableMapOf<String, SessionRecord>())

    /**
     * Runs after records is created because initializers run in declaration order; placing records
     * below this block would leave it null here.
     */
    init {
        // A missing or unreadable file leaves records empty; an unreadable one is moved aside so
        // the next save does not replace it. When two entries share an id, the later one wins.
        runCatching {
            // Decoding is all-or-nothing: one malformed entry fails the whole list, so no records
            // load and the file is set aside.
            val parsed: List<SessionRecord> = serializer.decodeFromString(
                ListSerializer(SessionRecord.serializer()),
                sessionsFile.readText(),
            )
            for (record in parsed) {
                records[record.appSessionId] = record
            }
        }.onFailure {
            sessionsFile.keepAsideAsUnreadable()
        }
    }

    /** メッセージストア。 */
    internal val messageStore = AntigravityMessageStore(messagesFile, serializer)

    /** 実行中プロセスレジストリ (キャンセル用)。 */
    val processes = ConcurrentHashMap<String, Process>()

    private val sessionStates = ConcurrentHashMap<String, Any>()

    /** 停止を要求されたセッション ID。 */
    private val stopTracker = StopTracker()

    private val sessionIds = mutableSetOf<String>()

    /**
     * Every agy process this class starts, including runs, workspace listing, login and sign-out,
     * goes through this one client.
     */
    private val client = CommandSession(dataDir, accountProvider, githubToken)

    /** バージョン情報の状態。 */
    private val versionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Written by refresh in this class; it stays null until refresh has run.
     */
    val versionState = MutableStateFlow<String?>(null)
    val versionFlow: StateFlow<String?> = versionState.asStateFlow()

    companion object {
        // Upper bound on how long destroyProcess waits after killing a process tree.
        const val SHUTDOWN_WAIT_SECONDS = 3L

        private val semanticVersionPattern = Pattern.compile("""\b\d+\.\d+\.\d+\b""")

        // Kills the process tree, then waits up to SHUTDOWN_WAIT_SECONDS if the process is still
        // alive; it does not report whether the process exited. cancel and printOutput both use
        // it.
        fun destroyProcess(process: Process) {
            killProcessTree(process)
            if (process.isAlive) {
                process.waitFor(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS)
            }
        }
    }

    /** セッションレコードをディスクに書き戻す。 */
    fun saveRecords() {
        // Locking on the file keeps concurrent saves from interleaving, and the copy is taken inside
        // it, so an older copy is never written after a newer one. A failed write is dropped
        // silently.
        synchronized(sessionsFile) {
            // Iterating a synchronizedMap's view requires holding the map's own lock; without it,
            // a concurrent put could throw ConcurrentModificationException.
            val infos = synchronized(records) {
                records.values.toList()
            }
            runCatching {
                // Creates dataDir if it does not exist yet, so the first save can succeed.
                sessionsFile.parentFile?.mkdirs()
                writeFileAtomically(sessionsFile, serializer.encodeToString(ListSerializer(SessionRecord.serializer()), infos))
            }
        }
    }

    /**
     * Prefers the runtime's Antigravity root filesystem and falls back to its general rootfs; null
     * when no runtime is installed.
     */
    val homeDir: File?
        get() = accountProvider()?.let { it.antigravityRootfs ?: it.rootfs }


    /**
     * Null unless both a home and an executable agy exist. Otherwise it returns the trimmed
     * contents of the version file; a blank, missing or unreadable file yields the built-in
     * fallback string instead.
     */
    val version: String?
        get() {
            val home = homeDir ?: return null
            if (!isInstalled) return null

            return runCatching {
                val versionFile = File(home, "usr/local/share/and-code/antigravity-version")
                val text = versionFile.readText().trim()
                if (text.isNotEmpty()) text else null
            }.getOrNull() ?: "1.5.13"
        }

    /**
     * True only when the agy binary under the home directory is executable by this process.
     */
    val isInstalled: Boolean
        get() {
            val home = homeDir ?: return false
            return File(home, "usr/local/bin/agy").canExecute()
        }

    /**
     * A cached list is returned as is. Otherwise the client lists workspaces from the runtime; an
     * empty result is not cached, so the next read retries, and any failure or missing runtime
     * yields an empty list.
     */
    val workspaces: List<String>
        get() = cachedWorkspaces ?: runCatching {
            val rt = accountProvider() ?: return@runCatching emptyList()
            val workspace = File(dataDir, "workspace")
            workspace.mkdirs()

            // A null result from the blocking task is treated as no workspaces.
            BlockingTask.run { client.listWorkspaces(rt, workspace) } ?: emptyList()
        }
            .getOrElse { emptyList() }
            .also { if (it.isNotEmpty()) cachedWorkspaces = it }

    /**
     * Volatile so a list cached on one thread is visible to readers on others; refresh sets it
     * back to null.
     */
    @Volatile
    var cachedWorkspaces: List<String>? = null

    /**
     * Moves the blocking client call onto the IO dispatcher and returns its Result unchanged.
     */
    suspend fun runAgent(
        appSessionId: String,
        modelString: String,
        cwd: String,
        agentId: String?,
        variant: String?,
        executionMode: String,
        modeOverride: AgentMode?,
        question: List<String>,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        client.runAgent(appSessionId, modelString, cwd, agentId, variant, executionMode, modeOverride, question)
    }

    /** セッションレコードのタイトルを Rename する。 */
    fun renameSession(sessionId: String, title: String) {
        // Unknown ids are ignored; otherwise the title changes, updatedAt is bumped and the whole
        // file is rewritten.
        val existing = records[sessionId] ?: return
        records[sessionId] = existing.copy(title = title, updatedAt = System.currentTimeMillis())
        saveRecords()
    }

    /**
     * Blocks the calling thread for two seconds even when the process exits sooner; ids with no
     * running process return at once.
     */
    fun cancel(sessionId: String) {
        val process = processes[sessionId] ?: return
        // Added before the process is signalled, so the completion block in runPrompt finds the id
        // and treats a non-zero exit as a requested stop.
        stopTracker.items.add(sessionId)
        // まず優しく停止させるために ESC (0x1B) を送る
        runCatching {
            // Write errors, such as a closed pipe, are swallowed so the timed kill below still
            // happens.
            process.outputStream.write(0x1B)
            process.outputStream.flush()
        }

        // 2 秒待っても稼働中なら終了させる
        Thread.sleep(2_000)
        if (process.isAlive) destroyProcess(process)
    }

    /** The app's Antigravity runs in the local runtime's environment. */
    constructor(context: Context) : this(
        File(context.filesDir, "runtime"),
        { ((context as? LocalRuntimeApp) ?: context.applicationContext as LocalRuntimeApp).codexClient.installedRuntime() },
        { ((context as? LocalRuntimeApp) ?: context.applicationContext as LocalRuntimeApp).agentConfig.gitHubToken() },
    )

    /**
     * There is no replay, so events emitted with no collector are lost. With the default suspend
     * overflow, tryEmit returns false and drops the event once 512 events are buffered for a slow
     * collector.
     */
    val eventChannel = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 512)

    /**
     * Replaced with a fresh snapshot of processes keys each time a run is registered or removed.
     */
    private val activity = MutableStateFlow<Set<String>>(emptySet())

    /** The sessions with a run in progress. */
    val sessionActivity: StateFlow<Set<String>> get() = activity

    /** The session manager is its own session store. */
    val store: SessionManager get() = this

    /** The Google sign-in of the CLI; signed in once its token file exists. */
    val login = AntigravityLogin { homeDir?.let { File(it, AntigravityLogin.TOKEN_PATH) } }

    fun agyVersion(): String? = version

    /** The signed-in accounts: the CLI keeps one token. */
    fun accounts(): List<String> = if (login.isSignedIn()) listOf("Google") else emptyList()

    /** Starts `agy auth login` in the runtime; it prints the sign-in page and then reads the code. */
    fun startLogin(): Process = client.start(checkNotNull(accountProvider()) { "The Antigravity environment is not installed" }, "/workspace", listOf("auth", "login"), keepInput = true)

    fun signOut() = client.signOut()

    /**
     * Root paths are fixed under dataDir, unlike homeDir, which comes from the installed runtime.
     * Search, file finding and file reads go through it.
     */
    private val storage = OpenCodeFileService(File(dataDir, "workspace"), File(dataDir, "environment/antigravity-rootfs"), DeviceStorage::mounts)

    /** The reply being streamed for each running session. */
    private val liveReplies = ConcurrentHashMap<String, OpenCodeMessage>()

    /**
     * SupervisorJob keeps one failed run coroutine from cancelling the runs of other sessions; IO
     * suits their blocking reads.
     */
    private val runScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Models `agy models` listed, newest read first. */
    @Volatile
    var modelEntries: List<ModelEntry>? = null

    /**
     * Each call invokes the provider again; nothing is cached here.
     */
    fun accountProvider(): InstalledRuntime? = accountProvider.invoke()

    fun githubToken(): String? = githubToken.invoke()

    /**
     * Throws when the version is null, that is, when agy is not installed.
     */
    fun health(): OpenCodeHealth = OpenCodeHealth(true, version ?: throw IllegalStateException("Antigravity is not installed"))

    /**
     * Clears the workspace cache and re-reads the version before loading models. If no runtime is
     * installed, it stops after those two steps, leaving modelEntries as it was.
     */
    fun refresh() {
        cachedWorkspaces = null
        versionState.value = version
        val installed = accountProvider() ?: return
        @Suppress("UNCHECKED_CAST")
        modelEntries = runCatching { UsageFetchTask(this, installed, File(dataDir, "workspace").apply { mkdirs() }, 0)() as List<ModelEntry> }
            .getOrNull()?.takeIf { it.isNotEmpty() } ?: modelEntries
    }

    fun getSessionRecord(id: String): SessionRecord? = records[id]

    /**
     * Overwrites any record already stored under id; a null directory becomes "/workspace", and
     * the mode is stored by its enum name.
     */
    fun createSession(id: String, directory: String?, name: String?, mode: AgentMode = AgentMode.DEFAULT) {
        records[id] = SessionRecord(appSessionId = id, workspace = directory ?: "/workspace", title = name, permissionMode = mode.name)
        saveRecords()
    }

    /** Makes sure [id] has a record, in [directory] when it is new. */
    fun loadSession(id: String, directory: String) {
        // An existing record is left untouched, even when its workspace differs from directory.
        if (records[id] == null) createSession(id, directory, null)
    }

    fun updateSessionModel(id: String, model: String?, variant: String?) = updateSessionState(id, null, model, variant)

    /**
     * A null name keeps the current title, but model and variant are always replaced, so passing
     * null clears them.
     */
    fun updateSessionState(id: String, name: String?, model: String?, variant: String?) {
        val existing = records[id] ?: return
        records[id] = existing.copy(title = name ?: existing.title, model = model, variant = variant, updatedAt = System.currentTimeMillis())
        saveRecords()
    }

    /**
     * Unlike the other updates, this one leaves updatedAt unchanged.
     */
    fun setPermissionMode(id: String, mode: AgentMode) {
        val existing = records[id] ?: return
        records[id] = existing.copy(permissionMode = mode.name)
        saveRecords()
    }

    /**
     * Returns only after cancel, which always waits two seconds and may have destroyed the
     * process.
     */
    fun stopSession(id: String): Boolean {
        if (processes[id] == null) return false
        cancel(id)
        return true
    }

    /** Hides the session from the list; its history stays. */
    fun removeSession(id: String): Boolean {
        // The record stays in the file, so its workspace still appears in fetchProjects.
        val existing = records[id] ?: return false
        records[id] = existing.copy(archived = true, updatedAt = System.currentTimeMillis())
        saveRecords()
        return true
    }

    /**
     * Stored messages come first, followed by the reply still streaming, if there is one.
     */
    fun getSessionMessages(sessionId: String, directory: String?): List<OpenCodeMessage> =
        messageStore.messages(sessionId) + listOfNotNull(liveReplies[sessionId])

    fun searchText(directory: String?, query: String) = storage.searchText(directory, query)

    fun findFiles(directory: String?, query: String, limit: Int?) = storage.findFiles(directory, query, limit)

    /**
     * A null directory reads relative to "/workspace".
     */
    fun getFileStatus(path: String, directory: String?) = storage.readFile(directory ?: "/workspace", path)

    /**
     * Listed workspaces and record workspaces are merged without duplicates. The display name is
     * the last path segment: "/workspace/app/" gives "app", while "/" trims to "" and so falls
     * back to "/".
     */
    fun fetchProjects(): List<WorkspaceRef> =
        (workspaces + synchronized(records) { records.values.map { it.workspace } }).distinct()
            .map { WorkspaceRef(it, it.trimEnd('/').substringAfterLast('/').ifBlank { it }, it) }

    /**
     * Null when no runtime is installed; the path is under the Antigravity rootfs when set,
     * otherwise under the general rootfs.
     */
    private val mcpConfig: File? get() = accountProvider()?.let { File(it.antigravityRootfs ?: it.rootfs, "root/.gemini/config/mcp_config.json") }

    /** The servers of Antigravity's MCP config. */
    fun pollMcpServers(): List<McpServer> {
        val file = mcpConfig ?: return emptyList()
        val servers = McpConfigStore.readServers(file, "antigravity") ?: return emptyList()
        return servers.keys().asSequence().map { name ->
            val entry = servers.optJSONObject(name)
            // serverUrl is preferred over url, and empty strings count as absent; an entry with
            // either URL is typed remote, otherwise local.
            val url = entry?.optString("serverUrl")?.takeIf { it.isNotEmpty() } ?: entry?.optString("url")?.takeIf { it.isNotEmpty() }
            McpServer(name = name, status = "configured", type = if (url != null) "remote" else "local",
                command = entry?.optString("command")?.takeIf { it.isNotEmpty() }, url = url)
        }.toList()
    }

    /** Adds `{name, url | command}` to the MCP config. */
    fun addMcpServer(config: JsonObject): Map<String, McpAuthStatus> {
        val file = checkNotNull(mcpConfig) { "The Antigravity environment is not installed" }
        // The name is trimmed, and a missing or blank name fails before the config is touched.
        val name = (config["name"] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() } ?: error("An MCP server needs a name")
        val url = (config["url"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
        val command = (config["command"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
        McpConfigStore.updateConfig(file) {
            val servers = optJSONObject("mcpServers") ?: org.json.JSONObject()
            // A URL takes priority over a command. A command string is split on whitespace: "npx
            // -y srv" becomes command "npx" with args ["-y", "srv"].
            val entry = if (url != null) org.json.JSONObject().put("serverUrl", url) else {
                val parts = (command ?: error("An MCP server needs a command or a URL")).trim().split(Regex("\\s+"))
                org.json.JSONObject().put("command", parts.first()).put("args", org.json.JSONArray(parts.drop(1)))
            }
            // put replaces any existing server with the same name.
            servers.put(name, entry)
            put("mcpServers", servers)
        }
        // No connection is attempted; the reported status is always "configured".
        return mapOf(name to McpAuthStatus("configured"))
    }

    fun disconnectMcpServer(name: String): Boolean {
        val file = mcpConfig ?: return false
        var removed = false
        // removed becomes true only when the name existed under mcpServers; a config without that
        // section leaves it false.
        McpConfigStore.updateConfig(file) { optJSONObject("mcpServers")?.let { removed = it.remove(name) != null } }
        return removed
    }

    /** Runs in Antigravity have no approvals to answer; nothing is pending. */
    fun replyPermission(requestId: String, response: app.agent.status.PermissionMode): Boolean = false

    fun replyQuestion(requestId: String, answers: List<List<String>>): Boolean = false

    /**
     * Starts an `agy --print` run of [text] for [sessionId] in [workingDir], continuing the
     * Antigravity conversation [prefix]; its streamed output becomes the session's reply and
     * events. Returns once the run has started.
     */
    fun runPrompt(
        sessionId: String,
        workingDir: String,
        text: String,
        prefix: String?,
        model: String?,
        variant: String?,
        permissionMode: AgentMode?,
        attachments: List<PromptAttachment>,
    ): Result<Unit> = runCatching {
        // Every failure inside this block, including these checks, comes back as a failed Result
        // rather than a throw.
        val installed = checkNotNull(accountProvider()) { "The Antigravity environment is not installed" }
        // Allows one run per session at a time, judged by the process registry.
        check(processes[sessionId] == null) { "Antigravity is still working on this session" }
        // Attachments are named in the prompt, not sent: "fix it" with a.png becomes "fix
        // it\n\nAttached: a.png".
        val prompt = text + attachments.joinToString("") { "\n\nAttached: " + it.filename }
        // Order of arguments: output format, model flags, mode flags, --resume with the
        // conversation id when a prefix is given, then --print with the prompt.
        val arguments = listOf("--output-format", "stream-json") + ModelArgs.buildModelArgs(model, variant) +
            (permissionMode ?: AgentMode.DEFAULT).flags + (prefix?.let { listOf("--resume", it) } ?: emptyList()) + listOf("--print", prompt)
        val process = client.start(installed, workingDir, arguments)
        // Registered before any events go out, so sessionActivity and stopSession already see the
        // run.
        processes[sessionId] = process
        activity.value = processes.keys.toSet()
        val now = System.currentTimeMillis()
        val userId = "user-" + UUID.randomUUID()
        val userInfo = OpenCodeMessageInfo(id = userId, sessionId = sessionId, role = "user", time = OpenCodeTime(created = now))
        val userMessage = OpenCodeMessage(userInfo, listOf(OpenCodePart(id = "$userId-text", sessionId = sessionId, messageId = userId, type = "text", text = text)))
        // The stored user message keeps the original text, without the attachment lines added to
        // the prompt.
        messageStore.append(sessionId, userMessage)
        eventChannel.tryEmit(OpenCodeEvent.MessageUpdated(userInfo))
        eventChannel.tryEmit(OpenCodeEvent.MessagePartUpdated(userMessage.parts.first()))
        eventChannel.tryEmit(OpenCodeEvent.SessionStatusChanged(sessionId, "busy"))
        // Each parser update replaces the live reply, so getSessionMessages shows the latest
        // partial text.
        val parser = AgyStreamParser(sessionId, model) { reply, event ->
            liveReplies[sessionId] = reply
            if (event != null) eventChannel.tryEmit(event)
        }
        runScope.launch {
            // Reads stdout line by line until end of stream; read errors are ignored so the
            // cleanup below always runs.
            runCatching { process.inputStream.bufferedReader().forEachLine(parser::accept) }
            // If waiting fails, the exit code is taken as -1, which counts as a failure unless a
            // stop was requested.
            val exit = runCatching { process.waitFor() }.getOrDefault(-1)
            processes.remove(sessionId)
            activity.value = processes.keys.toSet()
            // remove returns true only if cancel added this id, and it also clears the mark for
            // the next run.
            val stopped = stopTracker.items.remove(sessionId)
            // A parser error wins. Otherwise exit 1 without a stop gives "Antigravity stopped
            // (exit code 1)", while any exit after cancel gives null.
            val failure = parser.error ?: if (exit != 0 && !stopped) "Antigravity stopped (exit code $exit)" else null
            val reply = parser.finish(failure)
            liveReplies.remove(sessionId)
            messageStore.append(sessionId, reply)
            // Flushed here so the finished reply is written without waiting for another store
            // operation.
            messageStore.flush()
            records[sessionId]?.let { record ->
                records[sessionId] = record.copy(conversationId = parser.conversationId ?: record.conversationId, updatedAt = System.currentTimeMillis())
                saveRecords()
            }
            eventChannel.tryEmit(OpenCodeEvent.MessageUpdated(reply.info))
            if (failure != null) eventChannel.tryEmit(OpenCodeEvent.SessionError(sessionId, failure))
            // Emitted last, after the reply and any error, so listeners see the final state before
            // the session goes idle.
            eventChannel.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
        }
    }

    /** Runs `agy` once with [arguments]; what it printed, or null when it fails or takes over 45 s. */
    fun printOutput(installed: InstalledRuntime, arguments: List<String>): String? = runCatching {
        val process = client.start(installed, "/workspace", arguments)
        // The deadline is set before reading, so the exit wait below gets only what remains of the
        // same 45 s budget.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(45)
        val output = ProcessLocks.readOutputWithTimeout(process, 45_000L)
        // Succeeds only with output, an exit within the deadline and exit code 0; if reading used
        // the whole budget, waitFor gets a non-positive timeout and returns at once.
        val ok = output != null && process.waitFor(deadline - System.nanoTime(), TimeUnit.NANOSECONDS) && process.exitValue() == 0
        // A process that failed or ran too long is killed before null is returned.
        if (!ok) destroyProcess(process)
        if (ok) output else null
    }.getOrNull()
}
