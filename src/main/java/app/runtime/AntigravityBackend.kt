/*
 * Adapts the local Antigravity CLI, reached through a SessionManager, to the SessionClient
 * interface the rest of the app uses. Most calls move to Dispatchers.IO and forward to the
 * manager, turning its session records into OpenCodeSession values, while features the CLI lacks
 * return empty lists or go to unsupportedFeature. statusFlow carries connection state and is set
 * by probeHealth and checkHealth. The approval mode lives in permissionModeSource and is mirrored
 * by name to a file under the data directory, read once at construction and rewritten by
 * setPermissionMode. promptAsync names a session from its first message and, once no run is
 * active, starts a background title task.
 */
package app.runtime

import app.agent.status.AgentId
import app.agent.status.PermissionMode
import app.agent.status.ProviderCapabilities
import app.agent.status.ProviderLocation
import app.agent.status.ProviderScope
import app.agent.status.ConnectionAuth
import app.agent.status.Connected
import app.agent.status.Unavailable
import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import app.ui.OpenCodeFileService
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeFileStatus
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodePathInfo
import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.serialization.json.JsonObject
import com.dalvaro.andcode.core.api.OpenCodeFileDiff
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SessionClient backed by the local Antigravity CLI through [SessionManager].
 */
class AntigravityBackend(
    private val sessionManager: SessionManager
) : SessionClient {
    /**
     * These fixed identifiers mark this backend as an on-device provider; agent, scope and
     * location are constants.
     */
    override val id = "antigravity-local"
    override val displayName = "Antigravity"
    override val agent = AgentId.ANTIGRAVITY
    override val scope = ProviderScope.LOCAL
    override val location = ProviderLocation.LOCAL
    /**
     * The flags are positional, so what each one means follows the parameter order of
     * ProviderCapabilities; the trailing 0 fills its last, numeric parameter.
     */
    override val capabilities = ProviderCapabilities(
        false, false, true,
        true, true, false, false, false, false, false,
        false, true, 0)

    /**
     * Checking until [probeHealth] reads the installed CLI.
     */
    override val statusFlow = MutableStateFlow<ConnectionAuth>(ConnectionAuth.Checking)
    /**
     * Both values are constant true, so this backend never reports itself as unavailable or
     * disabled.
     */
    val isAvailable: Boolean = true
    val isEnabled: Boolean = true

    /**
     * File browsing goes through OpenCodeFileService, rooted at the workspace and rootfs folders
     * under sessionManager.dataDir. Device mounts are passed as a function reference rather than
     * as a list.
     */
    private val storage = OpenCodeFileService(
        File(sessionManager.dataDir, "workspace"),
        File(sessionManager.dataDir, "environment/rootfs"),
        DeviceStorage::mounts
    )
    /**
     * SupervisorJob keeps one failed background task, such as a title request, from cancelling the
     * others. Work launched here is not tied to the caller's coroutine.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val permissionModeFile = File(sessionManager.dataDir, "antigravity-permission-mode")
    /**
     * The mode is restored once, at construction. A missing or unreadable file makes runCatching
     * yield null, and whatever findModeByName returns for null becomes the starting mode.
     */
    val permissionModeSource = MutableStateFlow(
        AntigravityPermissionMode.findModeByName(
            runCatching { permissionModeFile.readText().trim() }.getOrNull()
        )
    )

    /**
     * This is a read-only view of permissionModeSource for observers that must not change the
     * mode.
     */
    val permissionModeFlow: StateFlow<AntigravityPermissionMode?> = permissionModeSource.asStateFlow()

    val sessionActivity get() = sessionManager.sessionActivity

    val store: SessionManager get() = sessionManager

    /** Reads whether the CLI is installed, and which version, into [statusFlow]. */
    suspend fun probeHealth() {
        // A null version from the manager maps to NotInstalled; otherwise Connected carries the
        // version string.
        statusFlow.value = withContext(Dispatchers.IO) { sessionManager.version?.let { Connected(it) } ?: ConnectionAuth.NotInstalled }
    }

    /** The approval mode for new runs, kept in [modeFile] by name. */
    val modeState: MutableStateFlow<AntigravityPermissionMode?> get() = permissionModeSource

    /**
     * Alias for the file that setPermissionMode writes and the constructor reads.
     */
    val modeFile: File get() = permissionModeFile

    /**
     * This is the same flow as permissionModeFlow under another name.
     */
    val settingsFlow: StateFlow<AntigravityPermissionMode?> get() = permissionModeFlow

    /**
     * Exceptions from health() become a failed Result instead of propagating. The callbacks then
     * update statusFlow after leaving IO: success stores the reported version, and failure stores
     * the exception message, or fixed text when the message is null.
     */
    override suspend fun checkHealth(): Result<OpenCodeHealth> = withContext(Dispatchers.IO) {
        runCatching { sessionManager.health() }
    }
        .onSuccess { statusFlow.value = Connected(it.version) }
        .onFailure { statusFlow.value = Unavailable(it.message ?: "Antigravity unavailable") }

    /**
     * This call never throws for a failed check. It falls back to unhealthy with an empty version,
     * and checkHealth has already set statusFlow to Unavailable.
     */
    override suspend fun health(): OpenCodeHealth =
        checkHealth().getOrElse { OpenCodeHealth(healthy = false, version = "") }

    /**
     * The manager's event channel is handed out directly, with no filtering or mapping.
     */
    override fun events() = sessionManager.eventChannel

    override suspend fun refresh() {
        sessionManager.refresh()
    }

    override suspend fun sessions(directory: String): List<OpenCodeSession> {
        // The lock on records is held only while filtering into a new list, so the mapping below
        // works on a snapshot. An empty directory matches every record, and archived records are
        // always left out; for example, "" with records in /a and /b, where the /b one is
        // archived, returns only the /a session.
        val records = synchronized(sessionManager.records) {
            sessionManager.records.values
                .filter { !it.archived && (directory.isEmpty() || it.directory == directory) }
        }
        // Records without a name get the title "Antigravity".
        return records.map { record ->
            OpenCodeSession(
                id = record.id,
                directory = record.directory,
                title = record.name ?: "Antigravity",
                time = OpenCodeTime(
                    created = record.createdAtMs,
                    updated = record.updatedAtMs
                )
            )
        }
    }

    override suspend fun listProjects(): List<WorkspaceRef> {
        // Unlike sessions(), this includes archived records and takes each directory once.
        val directories = synchronized(sessionManager.records) {
            sessionManager.records.values.map { it.directory }.distinct()
        }
        return directories
            .map { directory ->
                val clean = directory.substringAfterLast('/').ifBlank { directory }
                WorkspaceRef(id = directory, name = clean, path = directory)
            }
            .distinctBy { it.id }
    }

    /**
     * No per-session diffs are offered, so this is always an empty list.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileDiff> = emptyList()

    override suspend fun promptAsync(
        id: String,
        request: PromptRequest
    ) {
        // An unknown id throws before any rename, model update or run.
        val record = sessionManager.getSessionRecord(id)
            ?: throw IllegalStateException("Antigravity session not found")
        // A session with no name yet counts as receiving its first message; once the rename below
        // stores a title, later prompts skip this branch.
        val isFirstMessage = record.name == null

        // Values from the request take priority over stored ones, and a null in the request keeps
        // the session's model or variant.
        val modelId = request.modelId ?: record.model
        val variant = request.variant ?: record.variant

        // Auto-rename the session from the first non-empty line of its first message
        if (isFirstMessage) {
            // For example, text "\n  Fix the login bug\nmore" gives "Fix the login bug". A first
            // line of 50 characters keeps 40, drops trailing spaces and gets an ellipsis.
            // All-blank text yields null, and the name stays unset.
            val autoTitle = request.text.lineSequence()
                .map { it.trim() }
                .firstOrNull { it.isNotEmpty() }
                ?.let { if (it.length > 40) it.take(40).trimEnd() + "\u2026" else it }
            if (autoTitle != null) {
                withContext(Dispatchers.IO) { sessionManager.renameSession(id, autoTitle) }
            }
        }

        // The manager is written to only when the effective model or variant differs from the
        // record read at the start.
        if (modelId != record.model || variant != record.variant) {
            withContext(Dispatchers.IO) {
                sessionManager.updateSessionModel(
                    id = id,
                    model = modelId,
                    variant = variant
                )
            }
        }

        // The mode comes from the session's stored name, not from permissionModeSource, so each
        // session keeps the mode it was given.
        val permMode = AntigravityPermissionMode.findModeByName(record.permissionModeName)
        // getOrThrow turns a failed start into an exception for the caller, and in that case the
        // title task below is never launched.
        sessionManager.runPrompt(
            sessionId = id,
            workingDir = record.directory,
            text = request.text,
            prefix = record.prefix,
            model = modelId,
            variant = variant,
            permissionMode = permMode,
            attachments = request.attachments
        ).getOrThrow()

        if (isFirstMessage) {
            // The task runs on backgroundScope, so promptAsync returns without waiting for the agy
            // run to finish.
            backgroundScope.launch {
                // The title is asked for once no agy run is left (generateSessionTitle skips while one runs).
                sessionManager.sessionActivity.first { it.isEmpty() }
                PromptSendTask(this@AntigravityBackend, id, request).run()
            }
        }
    }

    /**
     * The reply is keyed by requestId alone; sessionId and remember are not passed on.
     */
    override suspend fun replyPermission(sessionId: String, requestId: String, response: PermissionMode, remember: Boolean): Boolean {
        return sessionManager.replyPermission(requestId, response)
    }

    /**
     * Answers go to the manager by requestId; directory is not used.
     */
    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean {
        return sessionManager.replyQuestion(requestId, answers)
    }

    /**
     * Pending questions are not listed, so this is always empty.
     */
    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> = emptyList()

    /**
     * There is a single fixed primary agent.
     */
    override suspend fun agents(): List<OpenCodeAgent> =
        listOf(OpenCodeAgent("antigravity", "Antigravity", "primary", true))

    override suspend fun createSession(directory: String, name: String?): OpenCodeSession {
        // The id is made here, so it is known before the manager writes the record. The returned
        // session carries the current time for both timestamps instead of reading the record back.
        val id = UUID.randomUUID().toString()
        withContext(Dispatchers.IO) {
            sessionManager.createSession(id, directory, name, permissionModeSource.value ?: AgentMode.DEFAULT)
        }
        return OpenCodeSession(
            id = id,
            directory = directory ?: "/workspace",
            title = name ?: "Antigravity",
            time = OpenCodeTime(
                created = System.currentTimeMillis(),
                updated = System.currentTimeMillis()
            )
        )
    }

    override suspend fun session(id: String): OpenCodeSession {
        // The record lookup runs on IO, and a missing id throws.
        val record = withContext(Dispatchers.IO) { sessionManager.getSessionRecord(id) }
            ?: throw IllegalStateException("Antigravity session not found")
        return OpenCodeSession(
            id = record.id,
            directory = record.directory,
            title = record.name ?: "Antigravity",
            time = OpenCodeTime(
                created = record.createdAtMs,
                updated = record.updatedAtMs
            )
        )
    }

    suspend fun loadSessionInfo(id: String, directory: String): OpenCodeSession {
        // The manager loads the session for the given directory first, so the lookup that follows
        // can find it.
        withContext(Dispatchers.IO) { sessionManager.loadSession(id, directory) }
        val record = sessionManager.getSessionRecord(id)
            ?: throw IllegalStateException("Antigravity session not found")
        return OpenCodeSession(
            id = record.id,
            directory = record.directory,
            title = record.name ?: "Antigravity",
            time = OpenCodeTime(
                created = record.createdAtMs,
                updated = record.updatedAtMs
            )
        )
    }

    suspend fun updateSessionState(id: String, name: String?, model: String?, variant: String?) {
        withContext(Dispatchers.IO) {
            // The state update is handed to the manager on IO.
            sessionManager.updateSessionState(id, name, model, variant)
        }
    }

    override suspend fun renameSession(id: String, name: String, directory: String?): OpenCodeSession {
        return withContext(Dispatchers.IO) {
            // The session is renamed, then re-read through session(), so the result shows the
            // title as stored.
            sessionManager.renameSession(id, name).let { session(id) }
        }
    }

    /** A title for a new chat from its first prompt, written by Antigravity; null when it gave none. */
    suspend fun generateTitle(request: PromptRequest): String? = generateSessionTitle(this, request)

    override suspend fun abortSession(id: String): Boolean {
        // This returns true whatever stopSession did.
        sessionManager.stopSession(id)
        return true
    }

    override suspend fun archiveSession(id: String, directory: String): OpenCodeSession {
        return withContext(Dispatchers.IO) {
            // The session is removed through the manager, then returned as read back by
            // session(id).
            sessionManager.removeSession(id).let { session(id) }
        }
    }

    override suspend fun deleteSession(id: String, directory: String): Boolean {
        return withContext(Dispatchers.IO) {
            // Deletion runs as a SessionRemovalJob invoked on IO, and the job's return value
            // becomes the result.
            SessionRemovalJob(this@AntigravityBackend, id)()
        }
    }

    override suspend fun messages(
        sessionId: String
    ): List<OpenCodeMessage> = withContext(Dispatchers.IO) {
        // Messages are read from the manager on IO.
        sessionManager.getSessionMessages(sessionId, null)
    }

    override suspend fun searchText(query: String, directory: String?): List<OpenCodeSearchMatch> {
        return withContext(Dispatchers.IO) {
            // The manager takes directory first and query second, the reverse of this method's
            // parameters.
            sessionManager.searchText(directory, query)
        }
    }

    override suspend fun findFiles(
        query: String,
        directory: String?,
        dirs: Boolean?,
        type: String?,
        limit: Int?
    ): List<String> {
        return withContext(Dispatchers.IO) {
            // Only query, directory and limit reach the manager; dirs and type are ignored.
            sessionManager.findFiles(directory, query, limit)
        }
    }

    override suspend fun fileContent(path: String, directory: String?): OpenCodeFileContent {
        return withContext(Dispatchers.IO) {
            // Content comes from the manager's getFileStatus, run on IO.
            sessionManager.getFileStatus(path, directory)
        }
    }

    override suspend fun projects(directory: String?): List<OpenCodeProject> = withContext(Dispatchers.IO) {
        // Manager projects map field by field: id to id, path to worktree, name to name.
        sessionManager.fetchProjects().map { OpenCodeProject(id = it.id, worktree = it.path, name = it.name) }
    }

    /**
     * There is no VCS support, so both status and diff are always empty.
     */
    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileStatus> = emptyList()

    override suspend fun vcsDiff(directory: String?, mode: String, id: Int?): List<OpenCodeFileStatus> = emptyList()

    /**
     * This always throws IllegalStateException through error(); with a null directory the message
     * reads "null is not a git repository".
     */
    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo =
        error("$directory is not a git repository")

    override suspend fun mcpServers(): List<McpServer> = withContext(Dispatchers.IO) {
        // MCP listing, adding and disconnecting are forwarded to the manager on IO.
        sessionManager.pollMcpServers()
    }

    override suspend fun addMcpServer(config: JsonObject): Map<String, McpAuthStatus> = withContext(Dispatchers.IO) {
        sessionManager.addMcpServer(config)
    }

    override suspend fun disconnectMcpServer(name: String): Boolean = withContext(Dispatchers.IO) {
        sessionManager.disconnectMcpServer(name)
    }

    /**
     * From here through summarizeSession every call ends in unsupportedFeature. The Nothing return
     * type means none of them returns normally.
     */
    override suspend fun connectMcpServer(name: String): Nothing = unsupportedFeature("MCP connect")

    override suspend fun mcpAuth(name: String): Nothing = unsupportedFeature("MCP auth")

    override suspend fun mcpAuthCallback(name: String, code: String?): Nothing = unsupportedFeature("MCP auth callback")

    override suspend fun removeMcpAuth(name: String): Nothing = unsupportedFeature("MCP remove auth")

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): Nothing =
        unsupportedFeature("provider OAuth authorization")

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Nothing =
        unsupportedFeature("provider OAuth callback")

    override suspend fun providerAuthMethods(): Nothing = unsupportedFeature("provider auth methods")

    override suspend fun removeProviderAuth(providerId: String): Nothing =
        unsupportedFeature("provider authentication removal")

    override suspend fun setProviderApiKey(providerId: String, apiKey: String, metadata: Map<String, String>): Nothing =
        unsupportedFeature("provider API authentication")

    override suspend fun commands(): Nothing = unsupportedFeature("commands")

    override suspend fun config(): Nothing = unsupportedFeature("config")

    override suspend fun configProviders(): Nothing = unsupportedFeature("config providers")

    override suspend fun updateConfig(config: JsonObject): Nothing = unsupportedFeature("config update")

    override suspend fun skills(): Nothing = unsupportedFeature("skills")

    override suspend fun deleteMessage(sessionId: String, messageId: String): Nothing = unsupportedFeature("message delete")

    override suspend fun rejectQuestion(requestId: String, directory: String?): Nothing = unsupportedFeature("question rejection")

    override suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Nothing =
        unsupportedFeature("session summarization")

    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> = emptyList()

    override suspend fun fileStatus(directory: String?): List<OpenCodeFileStatus> = emptyList()

    override suspend fun files(path: String?, directory: String?): List<OpenCodeFileNode> =
        withContext(Dispatchers.IO) { storage.listDirectory(listOfNotNull(directory, path).joinToString("/").ifEmpty { "/workspace" }) }

    override suspend fun executeCommand(sessionId: String, command: String, arguments: String, model: String?, agent: String?, variant: String?) =
        promptAsync(sessionId, PromptRequest(text = ("/" + command.removePrefix("/") + " " + arguments).trim(), modelId = model, variant = variant))

    /**
     * home is fixed to "/root", and worktree and directory fall back to "/workspace" when no
     * directory is given.
     */
    override suspend fun pathInfo(directory: String?) = OpenCodePathInfo(home = "/root", worktree = directory ?: "/workspace", directory = directory ?: "/workspace")

    /**
     * The project id is the directory itself, so each directory counts as its own project.
     */
    override suspend fun currentProject(directory: String?) = OpenCodeProject(id = directory ?: "/workspace", worktree = directory ?: "/workspace")

    /** The models `agy models` lists, each effort variant its own entry; with none, the account's default model ("default"). */
    override suspend fun providers(): ProviderCatalog {
        // When modelEntries is null or empty, one fallback entry is used, so the catalogue always
        // has a model and first() below cannot fail.
        val entries = sessionManager.modelEntries.orEmpty().ifEmpty { listOf(ModelEntry("default", null, "Account default")) }
        // Models are keyed by qualifiedId; if entries share an id, associate keeps the last one.
        // An entry without a label shows its id as the name.
        val models = entries.associate { entry -> entry.qualifiedId to OpenCodeModel(id = entry.qualifiedId, providerId = "antigravity", name = entry.label ?: entry.qualifiedId) }
        // The default model is the first entry's id, and the one provider is always reported as
        // connected.
        return ProviderCatalog(
            providers = listOf(OpenCodeProvider(id = "antigravity", name = "Antigravity", models = models)),
            defaults = mapOf("antigravity" to entries.first().qualifiedId),
            connected = listOf("antigravity"),
        )
    }

    /** Sets the mode new sessions get, and [sessionId]'s when given. */
    fun setPermissionMode(mode: AgentMode, sessionId: String?) {
        // The in-memory mode changes even if the file write fails. runCatching drops that error,
        // so a failed write only loses the mode across restarts.
        permissionModeSource.value = mode
        runCatching { permissionModeFile.writeText(mode.name) }
        // Without a session id, only sessions created later pick up the new mode.
        if (sessionId != null) sessionManager.setPermissionMode(sessionId, mode)
    }
}
