/*
 * Adapts a locally run Claude Code command-line runtime to the SessionClient interface. Most file,
 * search, diff, MCP, question and prompt calls go to the CommandRunner host on the IO dispatcher.
 * Session metadata (title, directory, permission mode, model, effort, archive flag, prompt preset)
 * lives in an insertion-ordered map that is loaded from a JSON file under the workspace root at
 * construction. Mutations of that map are followed by saveSessions, which rewrites the file and
 * republishes each session's preset id on a StateFlow. Health checks and installClaude drive a
 * separate ConnectionAuth flow, and features the runtime lacks throw through unsupportedFeature.
 */
package app.runtime

import app.agent.status.AgentId
import app.agent.status.Connected
import app.agent.status.ConnectionAuth
import app.agent.status.Failed
import app.agent.status.PermissionReply
import app.agent.status.ProviderCapabilities
import app.agent.status.ProviderLocation
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.agent.status.Unavailable
import app.agent.status.WorkspaceRef
import app.ui.OpenCodeFileService
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodePathInfo
import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.storage.DeviceStorage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

/**
 * The host supplies the workspace root, running processes, transcripts and shell access; settings
 * supplies the system prompt presets, whose current id is stamped on each new session.
 */
class ClaudeCodeProvider(val host: CommandRunner, private val context: ContextHolder, val settings: SystemPromptStore) : SessionClient {

    override val id = "claude-code-local"

    override val displayName = "Claude Code"

    override val agent = AgentId.CLAUDE_CODE

    override val scope = ProviderScope.LOCAL

    override val location = ProviderLocation.LOCAL

    /**
     * Always true; whether the binary is really present is tracked by statusFlow, checkHealth and
     * readStatus.
     */
    val isAvailable: Boolean
        get()
        {
            return true
        }

    val supportsAuthorization = false

    /**
     * Starts as NotInstalled until health or installClaude runs; statusFlow and installState
     * expose this same flow.
     */
    private val installMutableState = MutableStateFlow<ConnectionAuth>(ConnectionAuth.NotInstalled)
    private val installStateFlow: StateFlow<ConnectionAuth> = installMutableState.asStateFlow()

    override val statusFlow: StateFlow<ConnectionAuth>
        get() = installStateFlow

    val sessionsFlow
        get() = host.sessionStates

    /**
     * ignoreUnknownKeys lets the sessions file still decode when stored records carry fields
     * ClaudeSessionRecord does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val sessionsFile = File(host.workspaceRoot, "claude-sessions.json")

    private val permissionModeFile = File(host.workspaceRoot, "claude-permission-mode")

    /**
     * Keyed by session id. Reassigning an existing key keeps its position, so the last entry is
     * the most recently created or last loaded session, which lastSessionDirectory relies on.
     */
    val sessions = LinkedHashMap<String, ClaudeSessionRecord>()
    private val promptIdsMutableState: MutableStateFlow<Map<String, String?>>
    private val promptIdsFlow: StateFlow<Map<String, String?>>
    private val permissionModeMutableState: MutableStateFlow<PermissionMode>
    private val permissionModeFlow: StateFlow<PermissionMode>

    /**
     * The SupervisorJob keeps one failed background title job from cancelling the other jobs in
     * this scope.
     */
    private val background = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val storage = OpenCodeFileService(
        File(host.workspaceRoot, "workspace"),
        File(host.workspaceRoot, "environment/rootfs"),
        DeviceStorage::mounts
    )

    init {
        // A missing or unreadable sessions file leaves the list empty; an unreadable one is moved
        // aside so the next save does not replace it.
        runCatching {
            val text = sessionsFile.readText()
            val records = json.decodeFromString(ListSerializer(ClaudeSessionRecord.serializer()), text)
            for (record in records) {
                sessions[record.session.id] = record
            }
        }.onFailure {
            sessionsFile.keepAsideAsUnreadable()
        }

        // These flows are declared without initializers, so they can only be assigned here, after
        // the sessions map has been filled from the file.
        promptIdsMutableState = MutableStateFlow(sessions.mapValues { it.value.promptId })
        promptIdsFlow = promptIdsMutableState.asStateFlow()

        // A missing or unreadable mode file yields null, which is handed to PermissionMode.fromId
        // as it is.
        val storedMode = runCatching { permissionModeFile.readText().trim() }.getOrNull()
        permissionModeMutableState = MutableStateFlow(PermissionMode.fromId(storedMode))
        permissionModeFlow = permissionModeMutableState.asStateFlow()
    }

    override fun events() = host.events

    /**
     * The also block runs after the IO work returns: a healthy result sets Connected with its
     * version, and an unhealthy one sets Unavailable. If host.health throws, the install state is
     * left unchanged.
     */
    override suspend fun health() = withContext(Dispatchers.IO) {
        host.health()
    }
        .also { installMutableState.value = if (it.healthy) Connected(it.version) else Unavailable("Claude Code is not installed") }

    /** A missing Claude Code fails the check, so the catalog retries it and a schedule waits for it. */
    override suspend fun checkHealth(): Result<OpenCodeHealth> =
        runCatching { health().also { check(it.healthy) { "Claude Code is not installed" } } }.onFailure { if (it is CancellationException) throw it }

    /**
     * Does nothing; the session map is already the source of truth for this provider.
     */
    override suspend fun refresh() {
    }

    private fun lastSessionDirectory(): String {
        // Falls back to "/workspace" when there are no sessions or the last record has no
        // directory.
        return sessions.values.lastOrNull()?.session?.directory ?: "/workspace"
    }

    private fun shellQuote(value: String): String {
        // Closes the quote, adds an escaped quote, then reopens it, so it's becomes 'it'\''s' and
        // the shell sees one literal argument.
        return "'" + value.replace("'", "'\\''") + "'"
    }

    /**
     * Yields null when the key is absent, the value is not a primitive, or it is a JSON null.
     */
    private fun stringField(config: JsonObject, key: String): String? {
        return (config[key] as? JsonPrimitive)?.contentOrNull
    }

    /**
     * Holding the sessions lock keeps this snapshot and write from interleaving with renameSession
     * and promptAsync, which update under the same lock. Write failures are swallowed, so the
     * prompt-id flow is updated even when the file is not.
     */
    fun saveSessions() {
        synchronized(sessions) {
            promptIdsMutableState.value = sessions.mapValues { it.value.promptId }
            runCatching {
                sessionsFile.parentFile?.mkdirs()
                sessionsFile.writeText(json.encodeToString(ListSerializer(ClaudeSessionRecord.serializer()), sessions.values.toList()))
            }
        }
    }

    /**
     * A blank directory becomes "/workspace". The default title "Claude Code" is the marker
     * promptAsync uses to auto-title a session. The record starts with the current permission mode
     * id, model "sonnet", no effort, unarchived, and the active prompt preset.
     */
    override suspend fun createSession(directory: String, title: String?): OpenCodeSession {
        val now = System.currentTimeMillis()
        val id = UUID.randomUUID().toString()
        val session = OpenCodeSession(
            id = id,
            directory = directory.ifBlank { "/workspace" },
            title = title ?: "Claude Code",
            time = OpenCodeTime(now, now)
        )
        sessions[session.id] = ClaudeSessionRecord(
            session,
            permissionModeMutableState.value.id,
            "sonnet",
            null,
            false,
            settings.promptId.value
        )
        saveSessions()
        return session
    }

    override suspend fun messages(sessionId: String): List<OpenCodeMessage> {
        // Locking on host makes the liveness check and the transcript read one step for other code
        // that locks the host. Without a live process, the transcript is closed with an error and
        // the result of that close is used.
        val messages = synchronized(host) {
            val process = host.runningSessions[sessionId]?.process
            if (process != null && process.isAlive) {
                host.transcripts.messages(sessionId)
            } else {
                host.transcripts.closeWithError(sessionId, "Claude Code session ended before the tool result was received")
            }
        }

        val model = sessions[sessionId]?.model
        if (model == null) {
            return messages
        }

        // Assistant messages that lack a model are tagged with the session's stored model under
        // provider "claude-code", matching the id used in the providers catalog.
        val reference = OpenCodeModelReference(providerId = "claude-code", modelId = model)
        return messages.map { message ->
            if (message.info.role == "assistant" && message.info.model == null) {
                message.copy(info = message.info.copy(model = reference))
            } else {
                message
            }
        }
    }

    /**
     * Archived sessions are hidden, and an empty directory means no directory filter.
     */
    override suspend fun sessions(directory: String): List<OpenCodeSession> {
        val result = sessions.values
        .filter { !it.archived }
        .map { it.session }
        return result
        .filter { session ->
            directory.isEmpty() || session.directory == directory
        }
    }

    /**
     * Repeated calls do not write again. The returned session is the stored one, whose data has no
     * archive flag.
     */
    override suspend fun archiveSession(sessionId: String, directory: String): OpenCodeSession {
        val stored = sessions[sessionId] ?: throw IllegalStateException("Claude Code session not found")
        if (!stored.archived) {
            sessions[sessionId] = stored.copy(archived = true)
            saveSessions()
        }
        return stored.session
    }

    /**
     * Only the updated time moves, and the created time is kept; the save runs inside the same
     * lock as the change.
     */
    override suspend fun renameSession(sessionId: String, title: String, directory: String?): OpenCodeSession {
        return synchronized(sessions) {
            val stored = sessions[sessionId] ?: throw IllegalStateException("Claude Code session not found")
            val now = System.currentTimeMillis()
            val session = stored.session.copy(
                title = title,
                time = stored.session.time.copy(updated = now)
            )
            sessions[sessionId] = stored.copy(session = session)
            saveSessions()
            session
        }
    }

    /**
     * The host cleanup runs even when no record existed, so the result only reports whether a
     * stored record was removed.
     */
    override suspend fun deleteSession(sessionId: String, directory: String): Boolean {
        val removed = sessions.remove(sessionId) != null
        if (removed) {
            saveSessions()
        }
        withContext(Dispatchers.IO) {
            host.deleteSession(sessionId)
        }
        return removed
    }

    /**
     * Session directories come first, then host workspace directories, with exact duplicates
     * dropped in first-seen order. Paths that differ only by a trailing slash stay separate. For
     * example, "/workspace/app/" is named "app", while "/" trims to "" and so keeps "/" as its
     * name.
     */
    override suspend fun listProjects(): List<WorkspaceRef> {
        val result = mutableListOf<String>()
        for (record in sessions.values) {
            val dir = record.session.directory
            if (dir != null) {
                result.add(dir)
            }
        }
        val workspaceDirectories: List<String> = withContext(Dispatchers.IO) {
            host.workspaceDirectories()
        }
        return (result + workspaceDirectories).distinct().map { path ->
            val trimmed = path.trimEnd('/')
            var name = trimmed.substringAfterLast('/')
            if (name.isBlank()) {
                name = path
            }
            WorkspaceRef(path, name, path)
        }
    }

    override suspend fun agents(): List<OpenCodeAgent> {
        return listOf(OpenCodeAgent("claude", "Claude Code", "primary", true))
    }

    /**
     * Each id in ModelOptions.MODELS becomes an entry named by the host's resolved label, or else
     * the id with its first letter title-cased, so "sonnet" becomes "Sonnet". Every effort level
     * is offered as a variant whose value is its own name.
     */
    override suspend fun providers(): ProviderCatalog {
        val resolved = host.resolvedModels.value
        val models = ModelOptions.MODELS
        val modelsByProvider = models.associate { modelId ->
            modelId to OpenCodeModel(
                id = modelId,
                providerId = "claude-code",
                name = resolved[modelId] ?: modelId.replaceFirstChar { it.titlecase(Locale.ROOT) },
                variants = ModelOptions.EFFORTS.associate { it to JsonPrimitive(it) }
            )
        }
        return ProviderCatalog(
            providers = listOf(
                OpenCodeProvider(
                    id = "claude-code",
                    name = "Claude Code",
                    models = modelsByProvider
                )
            ),
            defaults = mapOf("claude-code" to "sonnet"),
            connected = listOf("claude-code")
        )
    }

    /**
     * Host errors are returned inside the Result instead of being thrown to the caller.
     */
    suspend fun getVersion(): Result<String?> = withContext(Dispatchers.IO) {
        runCatching { host.version() }
    }

    /**
     * The installation check feeds the first two flags. Any exception from that check counts as
     * not installed.
     */
    fun readStatus(): ProviderCapabilities {
        val installed = try {
            ClaudeInstallation.isInstalled(File(host.workspaceRoot, "environment/rootfs"))
        } catch (ignored: Throwable) {
            false
        }
        return ProviderCapabilities(
            installed,
            installed,
            true,
            true, false, false, false,
            true, false, false,
            true, true, 0,
        )
    }

    /**
     * This blocks the calling thread for the whole install, moving the state from Installing to
     * either Connected(version) or Failed. An install that completes but reports no version is
     * treated as a failure. A failure without a message falls back to the localized install-failed
     * string.
     */
    fun installClaude(listener: InstallListener): Result<String> {
        installMutableState.value = ConnectionAuth.Installing
        val result = runCatching {
            host.install(listener)
            host.version() ?: error("Claude Code did not report a version after installation")
        }
        result.onSuccess { version ->
            installMutableState.value = Connected(version)
        }
        result.onFailure { error ->
            val message = error.message ?: context.context.getString(R.string.claude_install_failed)
            installMutableState.value = Failed(message)
        }
        return result
    }

    /**
     * The directory comes from the argument, else the session's stored directory, else
     * "/workspace". The diff is always unified with three context lines, and messageId is not
     * used.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?) = run {
        val diff = directory ?: sessions[sessionId]?.session?.directory ?: "/workspace"
        vcsDiff(directory = diff, mode = "unified", contextLines = 3)
    }

    /**
     * Only directory and contextLines reach the host; mode is not passed on.
     */
    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?) = withContext(Dispatchers.IO) {
        host.diff(directory, contextLines)
    }

    override suspend fun vcsInfo(directory: String?) = withContext(Dispatchers.IO) {
        host.info(directory)
    }

    override suspend fun vcsStatus(directory: String?) = withContext(Dispatchers.IO) {
        host.status(directory)
    }

    override suspend fun searchText(pattern: String, directory: String?) = withContext(Dispatchers.IO) {
        host.search(pattern, directory)
    }

    /**
     * includeDirectories and type are not forwarded to the host.
     */
    override suspend fun findFiles(query: String, directory: String?, includeDirectories: Boolean?, type: String?, limit: Int?) = withContext(Dispatchers.IO) {
        host.findFiles(query, directory, limit)
    }

    override suspend fun fileContent(path: String, directory: String?) = withContext(Dispatchers.IO) {
        host.readFile(path, directory)
    }

    override suspend fun files(path: String?, directory: String?) = withContext(Dispatchers.IO) {
        host.listFiles(path, directory)
    }

    fun unrevertSession(sessionId: String, directory: String?): Nothing = unsupportedFeature("session unrevert")

    /**
     * Returns true whatever the host's abort does, unless that call throws.
     */
    override suspend fun abortSession(sessionId: String): Boolean {
        withContext(Dispatchers.IO) {
            host.abort(sessionId)
        }
        return true
    }

    /**
     * A non-blank URL takes precedence over a command when both are given. A command such as "npx
     * -y srv" is split on whitespace and each word is quoted, giving 'npx' '-y' 'srv'. The 2>&1
     * merges error output into the captured output.
     */
    override suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus> {
        val name = stringField(server, "name")?.takeIf(String::isNotBlank) ?: throw IllegalStateException("An MCP server needs a name")
        val remote = stringField(server, "url")
        val stdio = stringField(server, "command")
        // Single-quote for the shell, escaping embedded quotes
        val quotedName = "'" + name.replace("'", "'\\''") + "'"
        val command = when {
            remote?.isNotBlank() == true -> "/usr/bin/claude mcp add --scope user --transport http $quotedName " + ("'" + remote.replace("'", "'\\''") + "'") + " 2>&1"
            stdio?.isNotBlank() == true -> "/usr/bin/claude mcp add --scope user $quotedName -- " + stdio.trim().split(Regex("\\s+")).joinToString(" ") { shellQuote(it) } + " 2>&1"
            else -> throw IllegalStateException("An MCP server needs a command or a URL")
        }
        withContext(Dispatchers.IO) {
            host.runShell(command)
        }
        // If the fresh listing does not contain the name or gives it no status, the server is
        // reported as "connected" instead of an error.
        return mapOf(name to McpAuthStatus(mcpServers().firstOrNull { it.name == name }?.status ?: "connected"))
    }

    override suspend fun mcpServers(): List<McpServer> = withContext(Dispatchers.IO) {
        host.mcpServers()
    }

    /**
     * The command list is built by CommandCatalogLoader, which is given this provider.
     */
    override suspend fun commands() = withContext(Dispatchers.IO) {
        CommandCatalogLoader(this@ClaudeCodeProvider).loadCommands()
    }

    override suspend fun config(): Nothing = unsupportedFeature("config")

    override suspend fun configProviders(): Nothing = unsupportedFeature("config providers")

    override suspend fun updateConfig(patch: JsonObject): Nothing = unsupportedFeature("config update")

    override suspend fun deleteMessage(sessionId: String, messageId: String): Nothing = unsupportedFeature("message delete")

    override suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Nothing = unsupportedFeature("session summarization")

    override suspend fun mcpAuthCallback(serverName: String, code: String?): Nothing = unsupportedFeature("MCP auth callback")

    override suspend fun mcpAuth(name: String): Nothing = unsupportedFeature("MCP auth")

    override suspend fun removeMcpAuth(name: String) = withContext(Dispatchers.IO) {
        host.removeMcpAuth(name)
    }

    override suspend fun connectMcpServer(name: String): Nothing = unsupportedFeature("MCP connect")

    override suspend fun disconnectMcpServer(name: String): Nothing = unsupportedFeature("MCP disconnect")

    override suspend fun skills() = withContext(Dispatchers.IO) {
        host.skills()
    }

    override suspend fun providerAuthMethods(): Nothing = unsupportedFeature("provider auth methods")

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): Nothing = unsupportedFeature("provider OAuth authorization")

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Nothing = unsupportedFeature("provider OAuth callback")

    override suspend fun setProviderApiKey(providerId: String, key: String, metadata: Map<String, String>): Nothing = unsupportedFeature("provider API authentication")

    override suspend fun removeProviderAuth(providerId: String): Nothing = unsupportedFeature("provider authentication removal")

    /**
     * Auto-titling happens only while the title still equals the default. A first non-empty line
     * of 50 characters keeps its first 40, with trailing spaces trimmed, plus an ellipsis. The
     * background generator may later replace that title.
     */
    override suspend fun promptAsync(sessionId: String, request: PromptRequest) {
        val stored = sessions[sessionId] ?: throw IllegalStateException("Claude Code session not found")
        if (stored.session.title == "Claude Code") {
            // Title a new session after the first non-empty line of its first prompt
            val firstLine = request.text.lineSequence().map { it.trim() }.firstOrNull { it.length > 0 }
            val title = if (firstLine != null && firstLine.length > 40) {
                firstLine.take(40).trimEnd() + "\u2026"
            } else {
                firstLine
            }
            if (title != null) {
                renameSession(sessionId, title)
            }
            background.launch {
                ChatTitleGenerator(this@ClaudeCodeProvider, request).invoke(this)?.let { renameSession(sessionId, it) }
            }
        }
        // Values from the request override the stored model and effort, and any change is saved
        // before prompting. The host still receives the record read at the start, along with the
        // resolved model and variant and the preset's prompt text, which is null when the preset
        // is not found.
        val modelId = request.modelId ?: stored.model
        val variant = request.variant ?: stored.effort
        if (modelId != stored.model || variant != stored.effort) {
            synchronized(sessions) {
                sessions[sessionId] = sessions.getValue(sessionId).copy(model = modelId, effort = variant)
                saveSessions()
            }
        }
        withContext(Dispatchers.IO) {
            host.prompt(sessionId, stored, request, modelId, variant, settings.find(stored.promptId)?.prompt)
        }
    }

    /**
     * The session lookup happens inside the IO block, so a missing session throws from there.
     */
    override suspend fun executeCommand(sessionId: String, command: String, arguments: String, model: String?, agent: String?, variant: String?) {
        withContext(Dispatchers.IO) {
            host.runCommand(sessionId, sessions[sessionId] ?: throw IllegalStateException("Claude Code session not found"), command, arguments)
        }
    }

    /**
     * The session id is not passed to the host; the request id alone identifies the permission
     * request.
     */
    override suspend fun replyPermission(sessionId: String, requestId: String, response: PermissionReply, remember: Boolean) = withContext(Dispatchers.IO) {
        host.replyToPermission(requestId, response, remember)
    }

    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?) = withContext(Dispatchers.IO) {
        // Answers are resolved through ResolvePendingRequest, which is given this provider.
        ResolvePendingRequest(this@ClaudeCodeProvider, requestId, answers).resolve()
    }

    override suspend fun rejectQuestion(requestId: String, directory: String?) = withContext(Dispatchers.IO) {
        host.rejectQuestion(requestId)
    }

    override suspend fun pendingQuestions(directory: String?) = withContext(Dispatchers.IO) {
        host.pendingQuestions()
    }

    /** Claude Code asks through the permission bridge, answers questions and edits files in place. */
    override val capabilities = ProviderCapabilities(true, true, true, true, true, false, false, false, true, false, false, true, 0)

    /**
     * The permission bridge is owned by the host; this property only forwards it.
     */
    val bridge: ClaudePermissionBridge get() = host.bridge

    /** The install state (not installed, installing, the installed version, failed). */
    val installState: MutableStateFlow<ConnectionAuth> get() = installMutableState

    /** Each session's system prompt preset. */
    val sessionPromptIds: StateFlow<Map<String, String?>> get() = promptIdsFlow

    /**
     * This is the same store that createSession reads the active preset id from.
     */
    val prompts: SystemPromptStore get() = settings

    /**
     * Exposes the permission-mode flow under the ConfigOption type.
     */
    val options: StateFlow<ConfigOption> get() = permissionModeFlow

    /**
     * Writing this flow directly changes the mode for new sessions but does not update the mode
     * file, unlike setPermissionMode.
     */
    val permissionMode: MutableStateFlow<ConfigOption> get() = permissionModeMutableState

    val modeFile: File get() = permissionModeFile

    /**
     * This is the live map, not a copy. Callers that change it must call notifySessionsChanged to
     * persist it and republish the prompt ids.
     */
    val sessionMap: LinkedHashMap<String, ClaudeSessionRecord> get() = sessions

    fun notifySessionsChanged() = saveSessions()

    /** The Claude Code sign-in. */
    val loginSession = ClaudeConfig(host, context)

    /**
     * Returns this same instance.
     */
    val environment: ClaudeCodeProvider get() = this

    /**
     * Returns this same instance.
     */
    val runtimes: ClaudeCodeProvider get() = this

    val claude: ClaudeConfig get() = loginSession

    override suspend fun session(sessionId: String): OpenCodeSession =
        sessions[sessionId]?.session ?: throw IllegalStateException("Claude Code session not found")

    /** Claude Code keeps its todo list in the transcript's TodoWrite calls. */
    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> {
        val input = host.transcripts.messages(sessionId).asReversed().asSequence()
            .flatMap { it.parts.asReversed().asSequence() }
            .firstOrNull { it.type == "tool" && it.tool == "TodoWrite" }?.state?.get("input") as? JsonObject ?: return emptyList()
        return (input["todos"] as? kotlinx.serialization.json.JsonArray).orEmpty().mapNotNull { item ->
            val todo = item as? JsonObject ?: return@mapNotNull null
            OpenCodeTodo(
                content = (todo["content"] as? JsonPrimitive)?.contentOrNull ?: return@mapNotNull null,
                status = (todo["status"] as? JsonPrimitive)?.contentOrNull ?: "pending",
                priority = (todo["priority"] as? JsonPrimitive)?.contentOrNull ?: "medium",
            )
        }
    }

    /**
     * File status is the same VCS status the host reports.
     */
    override suspend fun fileStatus(directory: String?) = vcsStatus(directory)

    /**
     * Home is fixed at "/root", and both paths fall back to the last session's directory.
     */
    override suspend fun pathInfo(directory: String?): OpenCodePathInfo =
        OpenCodePathInfo(home = "/root", worktree = directory ?: lastSessionDirectory(), directory = directory ?: lastSessionDirectory())

    override suspend fun currentProject(directory: String?): OpenCodeProject {
        val path = directory ?: lastSessionDirectory()
        // "/workspace/app/" gives the name "app", and "/" keeps "/" because its trimmed tail is
        // blank.
        return OpenCodeProject(id = path, worktree = path, name = path.trimEnd('/').substringAfterLast('/').ifBlank { path })
    }

    override suspend fun projects(directory: String?): List<OpenCodeProject> =
        listProjects().map { OpenCodeProject(id = it.id, worktree = it.path, name = it.name) }

    /** The current permission mode for new sessions; it is also kept in the mode file. */
    fun setPermissionMode(mode: ConfigOption) {
        // The flow is updated first, so a failed file write still changes the mode for this run.
        permissionModeMutableState.value = mode
        // A write failure is ignored, so the mode may not survive a restart.
        runCatching { permissionModeFile.writeText(mode.key) }
    }

    /** A short title for a chat that starts with [request], from Claude Code; null when it gave none. */
    suspend fun generateTitle(request: PromptRequest): String? = coroutineScope { ChatTitleGenerator(this@ClaudeCodeProvider, request).invoke(this) }

    /** Claude Code's settings folders in the rootfs (the user's and the workspace's), each holding its `commands` folder. */
    fun configRoots(): List<File> = host.environment.rootfs.let { listOf(File(it, "root/.claude"), File(it, "workspace/.claude")) }

    /** The folder `claude mcp` commands run in: Claude Code keeps the servers added there under that folder. */
    fun hostWorkingDirectory(): String = CommandRunner.SHELL_DIRECTORY

    companion object {
        /**
         * Delegates to the instance method, which returns the host's fixed shell directory.
         */
        fun workingDirectory(provider: ClaudeCodeProvider): String = provider.hostWorkingDirectory()
    }
}

/** The Claude Code runtime as its settings view model names it. */
typealias ClaudeCodeService = ClaudeCodeProvider
