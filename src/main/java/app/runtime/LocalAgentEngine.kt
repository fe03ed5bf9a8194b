/*
 * Runs Codex's app-server inside the rootfs and maps its JSON-RPC traffic onto the app's sessions,
 * messages and events. rpc starts the process under a mutex and keeps one connection, which every
 * request goes through. App sessions are records saved to codex-sessions.json, each pointing at a
 * Codex thread. sendPrompt stores the user message and an empty reply, starts a turn and registers
 * it in turns. onNotification then fills that reply part by part, and turn/completed removes the
 * turn. Approval requests wait in approvals until replyPermission answers them by their JSON-RPC
 * id.
 */
package app.runtime

import app.agent.status.Connected
import app.agent.status.ConnectionAuth
import app.agent.status.Failed
import app.agent.status.PermissionMode
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.core.api.ProviderCatalog
import app.model.RateLimitSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** How a Codex sign-in ended. */
sealed interface CodexLoginState
object LoginSucceeded : CodexLoginState
data class LoginFailed(val message: String) : CodexLoginState

/** A sign-in started in the browser: its id and the page to open. */
data class CodexLogin(val loginId: String, val url: String)

/** The sign-ins in progress and their outcome. */
class CodexLogins {
    /** Sign-ins by id; null while one waits for its outcome (so no ConcurrentHashMap, which holds no nulls). */
    val sessions: MutableMap<String, CodexLoginState?> = java.util.Collections.synchronizedMap(HashMap())

    /**
     * The newest sign-in; account/login/completed falls back to it when the notification carries
     * no loginId.
     */
    @Volatile
    var activeId: String? = null
}

/**
 * Codex on the device: `codex app-server` in the rootfs, spoken to with JSON-RPC over its standard
 * input and output. Sessions are app records that each hold a Codex thread; turns stream items
 * that become the session's transcript and [events]. Approval requests become permission events.
 */
class LocalAgentEngine(val client: CodexClient) {
    val baseDir: File get() = client.baseDir

    /**
     * The buffer lets tryEmit return without waiting for collectors. Events emitted while nobody
     * collects are not kept, because there is no replay.
     */
    val events = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 512)

    /**
     * Stays Checking until refresh sets Connected, NotInstalled or Failed.
     */
    val runtimeStatus = MutableStateFlow<ConnectionAuth>(ConnectionAuth.Checking)

    val logins = CodexLogins()

    /**
     * Set true by sendPrompt. Set back to false when turn/completed leaves no turns, or when the
     * server's output ends.
     */
    private val working = MutableStateFlow(false)

    /** True while a turn runs; the app then keeps itself in the foreground. */
    val turnActive: StateFlow<Boolean> get() = working

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * SupervisorJob keeps a failing child, such as one reader loop, from cancelling the scope's
     * other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val startLock = Mutex()
    private val transcripts = ClaudeTranscripts(File(baseDir, "codex-transcripts"))
    private val sessionsFile = File(baseDir, "codex-sessions.json")
    /**
     * Read and written only inside synchronized(records). The LinkedHashMap keeps load and
     * creation order for sessions().
     */
    private val records = LinkedHashMap<String, CodexSessionRecord>()
    /**
     * Threads the current server process has loaded. It is cleared on each start, so sendPrompt
     * resumes a recorded thread once per process before its first turn.
     */
    private val loadedThreads = ConcurrentHashMap.newKeySet<String>()
    /**
     * Active turns keyed by reply message id codex-turn-<turnId>; every access holds
     * synchronized(turns).
     */
    private val turns = CodexTurnRegistry()
    /**
     * Maps the ids handed out in PermissionAsked to the server's JSON-RPC request id and kind;
     * replyPermission removes an entry when it answers.
     */
    private val approvals = ConcurrentHashMap<String, PendingApproval>()

    /**
     * Read outside startLock by the reader coroutine and the reply paths, so writes must be
     * visible across threads.
     */
    @Volatile
    private var process: Process? = null

    @Volatile
    private var connection: JsonRpcConnection? = null

    /**
     * Last snapshot pushed by account/rateLimits/updated; rateLimits falls back to it when the
     * read request fails.
     */
    @Volatile
    private var lastRateLimits: RateLimitSnapshot? = null

    /**
     * Any failure, including a missing file, starts with no records and passes the file to
     * keepAsideAsUnreadable.
     */
    init {
        runCatching {
            json.decodeFromString(ListSerializer(CodexSessionRecord.serializer()), sessionsFile.readText()).forEach { records[it.id] = it }
        }.onFailure {
            sessionsFile.keepAsideAsUnreadable()
        }
    }

    /** Starts `codex app-server` once and says hello; later calls reuse the running server. */
    private suspend fun rpc(): JsonRpcConnection = startLock.withLock {
        // The connection is reused only while the process is alive. A dead process falls through
        // to a fresh start even if connection is still set.
        connection?.takeIf { process?.isAlive == true }?.let { return it }
        val installed = checkNotNull(client.installedRuntime()) { "The local runtime is not installed" }
        val command = RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, File(baseDir, "workspace").apply { mkdirs() }) +
            listOf("-w", "/workspace", "/usr/local/bin/codex", "app-server")
        val builder = ProcessBuilder(command).directory(baseDir)
            .redirectError(ProcessBuilder.Redirect.appendTo(File(baseDir, "logs/codex.log").apply { parentFile?.mkdirs() }))
        // Clearing first means only prootEnvironment's values plus CODEX_HOME reach the process,
        // none of the app's own environment.
        builder.environment().clear()
        builder.environment().putAll(prootEnvironment(installed.commandSuite.buildEnvironment(), File(baseDir, "proot-tmp").apply { mkdirs() }, null) + ("CODEX_HOME" to "/root/.codex"))
        val started = builder.start()
        // Requests are written to the process's stdin; the server's notifications and requests are
        // routed to onNotification and onRequest.
        val rpc = JsonRpcConnection(started.outputStream, ::onNotification, ::onRequest)
        process = started
        connection = rpc
        // A new process has no threads loaded, so each thread must be resumed again before use.
        loadedThreads.clear()
        scope.launch {
            // Feeds each stdout line to the connection until the stream ends. runCatching makes a
            // read error still reach the cleanup below.
            runCatching { started.inputStream.bufferedReader().forEachLine(rpc::handleLine) }
            // Callers still waiting on a response get this failure instead of hanging.
            rpc.failPendingRequests(IllegalStateException("Codex app-server stopped"))
            // The identity check keeps a newer connection, started after this one died, from being
            // cleared.
            if (connection === rpc) connection = null
            // The turns it was running end with it, as a Claude Code or Antigravity run ends with its process.
            val reason = "Codex stopped (exit code ${runCatching { started.waitFor(2, TimeUnit.SECONDS); started.exitValue() }.getOrDefault(-1)})"
            // The turns are copied and cleared, and working reset, in one locked step, so each is
            // failed here exactly once. If the process hasn't exited within two seconds, exitValue
            // throws and the reason shows -1.
            synchronized(turns) { turns.turns.values.toList().also { turns.turns.clear(); working.value = false } }.forEach { active ->
                transcripts.closeWithError(active.sessionId, reason)
                transcripts.fail(active.sessionId, reason)
                events.tryEmit(OpenCodeEvent.SessionError(active.sessionId, reason))
                events.tryEmit(OpenCodeEvent.SessionIdle(active.sessionId))
            }
        }
        // initialize is sent before the connection is returned. If it fails, the process is
        // destroyed and the connection cleared, so the next rpc() starts over.
        try {
            rpc.sendRequest(buildJsonObject { put("clientInfo", buildJsonObject { put("name", "and-code"); put("version", "1") }) }, "initialize")
        } catch (e: Throwable) {
            if (connection === rpc) connection = null
            started.destroy()
            throw e
        }
        rpc
    }

    private suspend fun call(method: String, params: JsonObject = JsonObject(emptyMap())): JsonObject = rpc().sendRequest(params, method)

    /** Starts `codex app-server` now, if it is not running, so the first request does not wait for it. */
    suspend fun warmUp() {
        rpc()
    }

    /** The connection to `codex app-server`, started first when it is not running. */
    suspend fun awaitConnection(): JsonRpcConnection = rpc()

    /** Sends [method] with [params] (an empty object when null) and returns its result. */
    suspend fun request(params: JsonObject?, method: String): JsonObject = call(method, params ?: JsonObject(emptyMap()))

    /** True when Codex has an account signed in, so its models can be used; false when the account can't be read. */
    suspend fun awaitReady(): Boolean = runCatching { call("account/read") }.getOrNull()?.get("account") is JsonObject

    // Health, catalog, account.

    fun codexHealth(): OpenCodeHealth {
        // The version is the last space-separated word of the first non-blank output line, e.g. "a
        // b c" gives "c". Empty output counts as unhealthy.
        val installed = checkNotNull(client.installedRuntime()) { "The local runtime is not installed" }
        val version = client.runInRootfs(installed.rootfs, installed.commandSuite, "/usr/local/bin/codex --version", 30L)
            .lineSequence().firstOrNull { it.isNotBlank() }?.trim()?.substringAfterLast(' ').orEmpty()
        return OpenCodeHealth(version.isNotEmpty(), version)
    }

    fun refresh() {
        runtimeStatus.value = runCatching { codexHealth() }.fold(
            onSuccess = { if (it.healthy) Connected(it.version) else ConnectionAuth.NotInstalled },
            onFailure = { Failed(it.message ?: it.javaClass.simpleName) },
        )
    }

    fun publishStatus() = refresh()

    /**
     * Blocks the calling thread on two requests. A failed account read only marks the catalog as
     * not signed in; a failed model/list throws.
     */
    fun providers(): ProviderCatalog = runBlocking {
        val account = runCatching { call("account/read") }.getOrNull()
        CodexModels.parseProviders(call("model/list"), account?.get("account") is JsonObject)
    }

    /**
     * A failed read returns the last pushed snapshot, which is null until the server has sent one.
     */
    fun rateLimits(): RateLimitSnapshot? = runBlocking {
        runCatching { RuntimeUtils.parseRateLimits(call("account/rateLimits/read")) }.getOrNull() ?: lastRateLimits
    }

    fun startCodexLogin(): CodexLogin = runBlocking {
        val result = call("account/login/start", buildJsonObject { put("type", "chatgpt") })
        // The page is authUrl, else url. A missing loginId or page throws, and nothing is
        // recorded.
        val login = CodexLogin(result.text("loginId") ?: error("Codex did not start a sign-in"), result.text("authUrl") ?: result.text("url") ?: error("Codex gave no sign-in page"))
        // Codex may report the outcome before this line runs; that outcome stays.
        logins.sessions.putIfAbsent(login.loginId, null)
        logins.activeId = login.loginId
        login
    }

    fun cancelLogin(loginId: String) {
        // A failed cancel request is ignored; the local entry is removed either way.
        runBlocking { runCatching { call("account/login/cancel", buildJsonObject { put("loginId", loginId) }) } }
        logins.sessions.remove(loginId)
        if (logins.activeId == loginId) logins.activeId = null
    }

    /**
     * A failed login request throws instead of returning false, so true only means the request
     * went through.
     */
    fun setOpenAiApiKey(key: String): Boolean = runBlocking {
        call("account/login/start", buildJsonObject { put("type", "apiKey"); put("apiKey", key.trim()) })
        refresh()
        true
    }

    fun logoutCodex() {
        // A failed logout throws before refresh runs.
        runBlocking { call("account/logout") }
        refresh()
    }

    // Sessions.

    fun createSession(directory: String?, title: String?): OpenCodeSession {
        val now = System.currentTimeMillis()
        // A null or blank directory becomes /workspace. The record starts with no thread; the
        // first sendPrompt creates one.
        val record = CodexSessionRecord(UUID.randomUUID().toString(), null, directory?.takeIf { it.isNotBlank() } ?: "/workspace", title ?: "Codex", now, now)
        synchronized(records) { records[record.id] = record }
        save()
        return record.toSession()
    }

    fun sessions(directory: String?): List<OpenCodeSession> = synchronized(records) {
        // A null or empty directory lists every session that isn't archived.
        records.values.filter { !it.archived && (directory.isNullOrEmpty() || it.directory == directory) }.map { it.toSession() }
    }

    fun session(sessionId: String): OpenCodeSession = record(sessionId).toSession()

    fun renameSession(sessionId: String, title: String): OpenCodeSession = update(sessionId) { it.copy(title = title) }.toSession()

    fun archiveSession(sessionId: String): OpenCodeSession = update(sessionId) { it.copy(archived = true) }.toSession()

    /**
     * The transcript is deleted and the file saved even when no record existed; the result only
     * tells whether a record was removed.
     */
    fun deleteSession(sessionId: String): Boolean {
        val removed = synchronized(records) { records.remove(sessionId) } != null
        transcripts.delete(sessionId)
        save()
        return removed
    }

    fun messages(sessionId: String): List<OpenCodeMessage> = transcripts.messages(sessionId)

    fun message(sessionId: String, messageId: String): OpenCodeMessage? = transcripts.message(sessionId, messageId)

    /**
     * Starts a turn of [path]'s thread (the app session's id), creating or resuming the thread first; a null
     * [modelId], [reasoningEffort] or [serviceTier] leaves the choice to Codex.
     */
    fun sendPrompt(
        path: String,
        text: String,
        modelId: String?,
        reasoningEffort: String?,
        serviceTier: String?,
        attachments: List<PromptAttachment>,
    ) = runBlocking {
        val sessionId = path
        val record = record(sessionId)
        // There are three cases. A thread already loaded on this process is used as is. A recorded
        // but unloaded thread is resumed and marked loaded. With no thread yet, start creates one
        // and saves it on the record.
        val threadId = record.threadId?.takeIf { it in loadedThreads }
            ?: if (record.threadId != null) {
                call("thread/resume", buildJsonObject { put("threadId", record.threadId) })
                record.threadId.also { loadedThreads.add(it) }
            } else {
                start(sessionId, record.directory)
            }
        val now = System.currentTimeMillis()
        val userId = "user-" + UUID.randomUUID()
        val info = OpenCodeMessageInfo(id = userId, sessionId = sessionId, role = "user", time = OpenCodeTime(created = now))
        val part = OpenCodePart(id = "$userId-text", sessionId = sessionId, messageId = userId, type = "text", text = text)
        transcripts.upsert(sessionId, OpenCodeMessage(info, listOf(part)))
        events.tryEmit(OpenCodeEvent.MessageUpdated(info))
        events.tryEmit(OpenCodeEvent.MessagePartUpdated(part))
        val input = buildJsonArray {
            add(buildJsonObject { put("type", "text"); put("text", text) })
            // Only attachments with an image/ mime type go to Codex, by their url; other
            // attachments are left out of the request.
            attachments.filter { it.mime.startsWith("image/") }.forEach { image -> add(buildJsonObject { put("type", "image"); put("url", image.url) }) }
        }
        // A null model, effort or tier is left out of the params entirely, so Codex keeps its own
        // choice.
        val result = call("turn/start", buildJsonObject {
            put("threadId", threadId)
            put("input", input)
            modelId?.let { put("model", it) }
            reasoningEffort?.let { put("effort", it) }
            serviceTier?.let { put("serviceTier", it) }
        })
        // The id comes from turn.id, else turnId, else a random UUID, so the turn is still
        // registered.
        val turnId = (result["turn"] as? JsonObject)?.text("id") ?: result.text("turnId") ?: UUID.randomUUID().toString()
        // For example, turn "abc" gives "codex-turn-abc". Notifications rebuild this id from their
        // turn id to find the turn and its reply.
        val messageId = "codex-turn-$turnId"
        synchronized(turns) { turns.turns[messageId] = CodexActiveTurn(sessionId, threadId, turnId, modelId) }
        working.value = true
        val reply = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "assistant", time = OpenCodeTime(created = now),
            model = modelId?.let { OpenCodeModelReference(providerId = "openai", modelId = it) })
        // The empty assistant message is stored now so streamed parts have a message to join.
        transcripts.upsert(sessionId, OpenCodeMessage(reply))
        events.tryEmit(OpenCodeEvent.MessageUpdated(reply))
        events.tryEmit(OpenCodeEvent.SessionStatusChanged(sessionId, "busy"))
    }

    /** Starts a Codex thread in [directory] for [sessionId] and records it on the session; gives the thread's id. */
    suspend fun start(sessionId: String, directory: String): String {
        val thread = call("thread/start", buildJsonObject { put("cwd", directory) })
        // Accepts thread.id or a top-level threadId; with neither it throws before the record is
        // touched.
        val id = (thread["thread"] as? JsonObject)?.text("id") ?: thread.text("threadId") ?: error("Codex did not start a thread")
        update(sessionId) { it.copy(threadId = id) }
        loadedThreads.add(id)
        return id
    }

    fun abortSession(sessionId: String): Boolean = runBlocking {
        // Only the session's first active turn is interrupted, and false means it had none. The
        // turn stays registered until turn/completed removes it.
        val active = synchronized(turns) { turns.turns.values.firstOrNull { it.sessionId == sessionId } } ?: return@runBlocking false
        call("turn/interrupt", buildJsonObject { put("threadId", active.threadId); put("turnId", active.turnId) })
        true
    }

    /** Runs a shell command in the session's folder and records it as a tool call. */
    fun shell(sessionId: String, agent: String, model: String, command: String) {
        val record = record(sessionId)
        val installed = checkNotNull(client.installedRuntime()) { "The local runtime is not installed" }
        // The command runs after a cd into the session's quoted folder. A failure becomes the
        // part's error text instead of being thrown.
        val output = runCatching { client.runInRootfs(installed.rootfs, installed.commandSuite, "cd " + RuntimeCommands.shellQuote(record.directory) + " && " + command, 300L) }
        val messageId = "codex-shell-" + UUID.randomUUID()
        val info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "assistant", time = OpenCodeTime(created = System.currentTimeMillis()), agent = agent,
            model = OpenCodeModelReference(providerId = "openai", modelId = model))
        val state = mapOf<String, JsonElement>(
            "status" to JsonPrimitive(if (output.isSuccess) "completed" else "error"),
            "input" to buildJsonObject { put("command", command) },
            (if (output.isSuccess) "output" else "error") to JsonPrimitive(output.getOrElse { it.message.orEmpty() }),
        )
        val part = OpenCodePart(id = "$messageId-tool", sessionId = sessionId, messageId = messageId, type = "tool", tool = "bash", state = state)
        transcripts.upsert(sessionId, OpenCodeMessage(info, listOf(part)))
        events.tryEmit(OpenCodeEvent.MessageUpdated(info))
        events.tryEmit(OpenCodeEvent.MessagePartUpdated(part))
    }

    fun replyPermission(requestId: String, reply: PermissionMode, remember: Boolean): Boolean {
        // An unknown or already answered id gives false. REJECT declines, ALWAYS or remember
        // accepts for the session, and anything else accepts once.
        val approval = approvals.remove(requestId) ?: return false
        val decision = when {
            reply == PermissionMode.REJECT -> "decline"
            reply == PermissionMode.ALWAYS || remember -> "acceptForSession"
            else -> "accept"
        }
        // With no connection the answer is not sent, yet the approval is already removed and true
        // is returned.
        runBlocking { connection?.sendResponse(approval.rpcId, buildJsonObject { put("decision", decision) }) }
        return true
    }

    // MCP servers, through `codex mcp`.

    fun mcpServers(): List<McpServer> {
        val installed = client.installedRuntime() ?: return emptyList()
        val output = runCatching { client.runInRootfs(installed.rootfs, installed.commandSuite, "/usr/local/bin/codex mcp list --json 2>/dev/null", 60L) }.getOrNull() ?: return emptyList()
        // Parsing starts at the first '[' so text before the JSON is skipped. No runtime, a failed
        // command or unparsable output each give an empty list.
        val list = runCatching { json.parseToJsonElement(output.substring(output.indexOf('[').coerceAtLeast(0))) as JsonArray }.getOrNull() ?: return emptyList()
        return list.mapNotNull { element ->
            val server = element as? JsonObject ?: return@mapNotNull null
            val transport = server["transport"] as? JsonObject
            val url = transport?.text("url")
            // The command is the base plus its string args, joined by spaces.
            val command = transport?.text("command")?.let { base ->
                (listOf(base) + (transport["args"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }).joinToString(" ")
            }
            // Only an enabled value of false disables a server; a missing field counts as enabled.
            val enabled = (server["enabled"] as? JsonPrimitive)?.contentOrNull != "false"
            // Entries without a name are skipped. A url makes the server remote; otherwise it is
            // local.
            McpServer(name = server.text("name") ?: return@mapNotNull null, status = if (enabled) "connected" else "disabled",
                type = if (url != null) "remote" else "local", command = command, url = url, error = server.text("disabled_reason"))
        }
    }

    fun addMcpServer(name: String, url: String?, command: String?) {
        val installed = checkNotNull(client.installedRuntime()) { "The local runtime is not installed" }
        val quoted = RuntimeCommands.shellQuote(name)
        // A url wins over a command. A command is split on whitespace and each word quoted
        // separately, so "a  b" becomes two arguments.
        val line = when {
            !url.isNullOrBlank() -> "/usr/local/bin/codex mcp add $quoted --url " + RuntimeCommands.shellQuote(url)
            !command.isNullOrBlank() -> "/usr/local/bin/codex mcp add $quoted -- " + command.trim().split(Regex("\\s+")).joinToString(" ") { RuntimeCommands.shellQuote(it) }
            else -> error("An MCP server needs a command or a URL")
        }
        client.runInRootfs(installed.rootfs, installed.commandSuite, "$line 2>&1", 120L)
    }

    fun disconnectMcpServer(name: String): Boolean {
        val installed = client.installedRuntime() ?: return false
        return runCatching { client.runInRootfs(installed.rootfs, installed.commandSuite, "/usr/local/bin/codex mcp remove " + RuntimeCommands.shellQuote(name) + " 2>&1", 60L) }.isSuccess
    }

    // Messages from the server.

    private fun onNotification(method: String, params: JsonElement?) {
        // A missing or non-object params reads as an empty object, so lookups give null instead of
        // throwing.
        val body = params as? JsonObject ?: JsonObject(emptyMap())
        when (method) {
            "item/agentMessage/delta", "item/reasoning/textDelta", "item/reasoning/summaryTextDelta" -> {
                val active = activeTurn(body) ?: return
                // Agent-message deltas build a text part; both reasoning methods build a reasoning
                // part.
                val field = if (method == "item/agentMessage/delta") "text" else "reasoning"
                val delta = body.text("delta") ?: return
                // Gives codex-turn-<turnId>-<itemId>, the same id itemPart builds, so
                // item/completed replaces the streamed part. Without an itemId, the field name
                // stands in.
                val partId = "codex-turn-${active.turnId}-" + (body.text("itemId") ?: field)
                val messageId = "codex-turn-${active.turnId}"
                // Each delta is appended to the stored text. MessagePartUpdated goes out only when
                // the part is new, and MessagePartDelta goes out for every delta.
                val existing = transcripts.message(active.sessionId, messageId)?.parts?.firstOrNull { it.id == partId }
                val part = (existing ?: OpenCodePart(id = partId, sessionId = active.sessionId, messageId = messageId, type = field, text = ""))
                    .let { it.copy(text = it.text.orEmpty() + delta) }
                transcripts.upsertPart(active.sessionId, messageId, part)
                if (existing == null) events.tryEmit(OpenCodeEvent.MessagePartUpdated(part))
                events.tryEmit(OpenCodeEvent.MessagePartDelta(active.sessionId, messageId, partId, field, delta))
            }
            "item/started", "item/completed" -> {
                val active = activeTurn(body) ?: return
                val item = body["item"] as? JsonObject ?: return
                // Items itemPart does not map are dropped. item/completed moves tool parts out of
                // running.
                val part = itemPart(active, item, method == "item/completed") ?: return
                transcripts.upsertPart(active.sessionId, part.messageId!!, part)
                events.tryEmit(OpenCodeEvent.MessagePartUpdated(part))
            }
            "turn/completed" -> {
                // The turn may be nested under turn or be the body itself.
                val turn = body["turn"] as? JsonObject ?: body
                val turnId = turn.text("id") ?: return
                val messageId = "codex-turn-$turnId"
                // The turn is removed and working recomputed in one locked step. An unknown turn,
                // such as one already failed when the server stopped, is ignored.
                val active = synchronized(turns) { turns.turns[messageId].also { turns.removeTurn(turnId); working.value = turns.turns.isNotEmpty() } } ?: return
                val status = CodexTurnRegistry.normalizeStatus(turn.text("status"))
                transcripts.closeWithError(active.sessionId, "The turn ended before the tool finished")
                // The reply is stamped completed now, keeping its created time.
                transcripts.message(active.sessionId, messageId)?.let { message ->
                    val info = message.info.copy(time = message.info.time.copy(completed = System.currentTimeMillis()))
                    transcripts.upsert(active.sessionId, message.copy(info = info))
                    events.tryEmit(OpenCodeEvent.MessageUpdated(info))
                }
                // Only a normalized error status fails the session; SessionIdle follows in every
                // case.
                if (status == "error") {
                    val reason = ((turn["error"] as? JsonObject)?.text("message")) ?: "Codex turn failed"
                    transcripts.fail(active.sessionId, reason)
                    events.tryEmit(OpenCodeEvent.SessionError(active.sessionId, reason))
                }
                events.tryEmit(OpenCodeEvent.SessionIdle(active.sessionId))
            }
            "account/login/completed" -> {
                // Without a loginId it uses the active sign-in, and with neither it is dropped.
                // Only a success whose content is true counts; anything else is a failure.
                val loginId = body.text("loginId") ?: logins.activeId ?: return
                val success = (body["success"] as? JsonPrimitive)?.contentOrNull == "true"
                logins.sessions[loginId] = if (success) LoginSucceeded else LoginFailed(body.text("error") ?: "Codex sign-in failed")
            }
            "account/rateLimits/updated" -> lastRateLimits = RuntimeUtils.parseRateLimits(body)
        }
    }

    /** Approval requests from the server become permission events; anything else is refused. */
    private fun onRequest(id: JsonElement, method: String, params: JsonElement?) {
        val body = params as? JsonObject ?: JsonObject(emptyMap())
        val kind = when (method) {
            "item/commandExecution/requestApproval", "execCommandApproval" -> ApprovalKind.COMMAND
            "item/fileChange/requestApproval", "applyPatchApproval" -> ApprovalKind.FILE_CHANGE
            else -> {
                // Any other server request gets a method-not-found reply.
                scope.launch { connection?.sendMethodNotFound(id, "Method not found: $method") }
                return
            }
        }
        // A request matching no turn goes to the first active turn; with none at all, it is
        // dropped unanswered.
        val active = activeTurn(body) ?: synchronized(turns) { turns.turns.values.firstOrNull() } ?: return
        val requestId = "codex-approval-" + UUID.randomUUID()
        // The map keeps the JSON-RPC id so replyPermission can answer this exact request later.
        approvals[requestId] = PendingApproval(id, kind)
        // The pattern is the command string, else a command array joined by spaces, else the
        // reason.
        val pattern = body.text("command") ?: (body["command"] as? JsonArray)?.joinToString(" ") { (it as? JsonPrimitive)?.contentOrNull.orEmpty() } ?: body.text("reason")
        events.tryEmit(OpenCodeEvent.PermissionAsked(PermissionRequest(
            id = requestId,
            sessionId = active.sessionId,
            permission = if (kind == ApprovalKind.COMMAND) "bash" else "edit",
            patterns = listOfNotNull(pattern),
            metadata = body,
        )))
    }

    private fun activeTurn(body: JsonObject): CodexActiveTurn? {
        // Matches by turnId or turn.id first, then by threadId against the active turns.
        val turnId = body.text("turnId") ?: (body["turn"] as? JsonObject)?.text("id")
        return synchronized(turns) {
            turnId?.let { turns.turns["codex-turn-$it"] } ?: body.text("threadId")?.let { thread -> turns.turns.values.firstOrNull { it.threadId == thread } }
        }
    }

    /** An item of a turn as a transcript part: the reply text, reasoning, a command or a file change. */
    private fun itemPart(active: CodexActiveTurn, item: JsonObject, completed: Boolean): OpenCodePart? {
        val messageId = "codex-turn-${active.turnId}"
        val itemId = item.text("id") ?: return null
        val partId = "$messageId-$itemId"
        return when (item.text("type")) {
            "agentMessage" -> OpenCodePart(id = partId, sessionId = active.sessionId, messageId = messageId, type = "text", text = item.text("text"))
            "reasoning" -> OpenCodePart(id = partId, sessionId = active.sessionId, messageId = messageId, type = "reasoning",
                text = (item["summary"] as? JsonArray)?.joinToString("\n") { (it as? JsonPrimitive)?.contentOrNull.orEmpty() } ?: item.text("text"))
            "commandExecution", "fileChange", "mcpToolCall", "webSearch" -> {
                // A failed or declined item shows as error only once completed. While started,
                // every tool item is running.
                val failed = item.text("status") == "failed" || item.text("status") == "declined"
                val status = if (!completed) "running" else if (failed) "error" else "completed"
                // Output goes under error for a failed item and under output otherwise, and is
                // left out when absent.
                val output = item.text("aggregatedOutput") ?: item.text("output")
                OpenCodePart(id = partId, sessionId = active.sessionId, messageId = messageId, type = "tool", callId = itemId,
                    tool = when (item.text("type")) { "commandExecution" -> "bash"; "fileChange" -> "edit"; "webSearch" -> "websearch"; else -> item.text("tool") ?: "mcp" },
                    state = buildMap {
                        put("status", JsonPrimitive(status))
                        put("input", buildJsonObject { item.text("command")?.let { put("command", it) }; item.text("query")?.let { put("query", it) } })
                        if (output != null) put(if (failed) "error" else "output", JsonPrimitive(output))
                    })
            }
            else -> null
        }
    }

    private fun record(sessionId: String): CodexSessionRecord =
        synchronized(records) { records[sessionId] } ?: throw IllegalStateException("Codex session not found")

    private fun update(sessionId: String, change: (CodexSessionRecord) -> CodexSessionRecord): CodexSessionRecord {
        val updated = synchronized(records) {
            val current = records[sessionId] ?: throw IllegalStateException("Codex session not found")
            // Every update stamps updated with the current time, and the map is saved after the
            // lock is released.
            change(current).copy(updated = System.currentTimeMillis()).also { records[sessionId] = it }
        }
        save()
        return updated
    }

    private fun save() {
        // Writing under the records lock keeps saves from interleaving; a failed write is ignored,
        // and the previous file content stays only if writeText failed before truncating.
        synchronized(records) {
            val list = records.values.toList()
            runCatching {
                sessionsFile.parentFile?.mkdirs()
                sessionsFile.writeText(json.encodeToString(ListSerializer(CodexSessionRecord.serializer()), list))
            }
        }
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}

/** An app session of Codex and the Codex thread behind it. */
@Serializable
data class CodexSessionRecord(
    val id: String,
    val threadId: String?,
    val directory: String,
    val title: String,
    val created: Long,
    val updated: Long,
    val archived: Boolean = false,
) {
    /**
     * The archived time reuses updated, since the record keeps no separate archive time.
     */
    fun toSession() = OpenCodeSession(id = id, directory = directory, title = title, time = OpenCodeTime(created = created, updated = updated,
        archived = if (archived) updated else null))
}

/** A turn Codex is working on. */
data class CodexActiveTurn(val sessionId: String, val threadId: String, val turnId: String, val model: String?)
