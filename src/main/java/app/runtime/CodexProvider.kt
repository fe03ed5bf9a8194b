/*
 * Adapts a local agent engine to the app's session-client interface. Most calls switch to the IO
 * dispatcher and forward to the engine, file calls go to a sandbox file service rooted under the
 * engine's base directory, and features Codex lacks end in unsupportedFeature, typed Nothing so
 * they never return normally. Connection state lives in statusState, which checkHealth moves from
 * Checking to Connected or Unavailable. Sign-in takes two calls in order: authorizeProvider starts
 * an engine login and stores its id in pendingLoginId, then completeProviderOAuth looks that id up
 * in the engine's login registry and clears it once the login has succeeded or failed. Models and
 * the default model come only from applyModelCatalog.
 */
package app.runtime

import app.agent.status.AgentId
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import app.agent.status.ConnectionAuth
import app.agent.status.Connected
import app.agent.status.Unavailable
import com.dalvaro.andcode.core.api.OpenCodeEvent
import app.agent.status.PermissionMode as PermissionReply
import app.agent.status.ProviderCapabilities
import app.agent.status.ProviderLocation
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodePathInfo
import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.QuestionRequest
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import app.ui.OpenCodeFileService
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File

/**
 * Codex as a [SessionClient]: a local agent running inside the engine's sandbox.
 * Only OpenAI sign-in (device login or API key) is offered.
 */
class CodexProvider(
    val engine: LocalAgentEngine,
    val resources: ContextHolder,
) : SessionClient {

    /** The engine login started by [authorizeProvider]; cleared once it succeeds, fails or is cancelled. */
    @Volatile
    var pendingLoginId: String? = null

    /**
     * Id of the catalog's default model as picked by applyModelCatalog; null until a catalog is
     * applied, or when the catalog's data array is absent or holds no objects.
     */
    @Volatile
    var defaultModelId: String? = null

    @Volatile
    var initialized: Boolean = false

    override val id: String = "codex-local"
    override val displayName: String = "Codex"
    override val agent: AgentId? = AgentId.CODEX
    override val location: ProviderLocation = ProviderLocation.LOCAL
    override val scope: ProviderScope = ProviderScope.LOCAL
    override val capabilities: ProviderCapabilities = ProviderCapabilities(
        true, false, true, true,
        true, false, false, false,
        false, false, false, true, 0,
    )
    /**
     * Checking until the first [checkHealth], which sets Connected or Unavailable.
     */
    val statusState = MutableStateFlow<ConnectionAuth>(ConnectionAuth.Checking)
    /**
     * Read-only view handed to callers; checkHealth changes it by writing statusState.
     */
    override val statusFlow: StateFlow<ConnectionAuth> = statusState.asStateFlow()
    val hasSessions: Boolean = true
    val supportsOAuth: Boolean = true

    /** The workspace and the rootfs, both under the engine's base directory. */
    val sandbox = OpenCodeFileService(
        File(engine.baseDir, "workspace"),
        File(engine.baseDir, "environment/rootfs"),
        DeviceStorage::mounts
    )

    /**
     * Replaced as a whole map by applyModelCatalog and empty until then; volatile so a map written
     * on one thread is visible to readers on others.
     */
    @Volatile
    var models: Map<String, OpenCodeModel> = emptyMap()

    val runtimeStatus get() = engine.runtimeStatus

    /**
     * The engine's event stream; checkHealth also emits the connected event into this same stream.
     */
    override fun events() = engine.events

    /**
     * Takes the model list from the catalog, and as default the entry of `data` marked
     * `isDefault`, else the first entry.
     */
    fun applyModelCatalog(json: JsonObject) {
        // single() throws unless parsing yields exactly one provider group, so a catalog that
        // parses to zero or several groups aborts before models or defaultModelId change.
        models = CodexModels.parseProviders(json, false).all.single().models
        val data = json["data"] as? JsonArray
        var modelId: String? = null
        if (data != null) {
            val entries = data.filterIsInstance<JsonObject>()
            // With data [{id:a},{id:b,isDefault:true}] the pick is b; if no entry has isDefault as
            // boolean true (false, a string or missing), the first object, a, is used. Entries
            // that are not objects are skipped.
            val chosen = entries.firstOrNull { (it["isDefault"] as? JsonPrimitive)?.booleanOrNull == true }
                ?: entries.firstOrNull()
            if (chosen != null) {
                modelId = CodexModels.stringField(chosen, "id")
            }
        }
        // Written even when null, so a catalog without a usable default clears any earlier
        // default.
        defaultModelId = modelId
    }

    fun stringOrNull(json: JsonObject, key: String): String? =
        (json[key] as? JsonPrimitive)?.contentOrNull

    suspend fun cancelPendingLogin() {
        // With no login pending this returns at once and the engine is not called.
        val loginId = pendingLoginId ?: return
        // The id is cleared before the engine call, so a later completeProviderOAuth returns false
        // even if the cancel call throws.
        pendingLoginId = null
        withContext(Dispatchers.IO) { engine.cancelLogin(loginId) }
    }

    /**
     * The setup wizard's install: the local runtime service installs the environment with the
     * chosen agents (Codex among them) and starts it.
     */
    fun installAndStart(agents: Set<AgentId>, fullDevelopmentTools: Boolean) =
        RuntimeUtils.startRuntimeService(resources.context, LocalRuntimeService.ACTION_INSTALL_AND_START, agents, fullDevelopmentTools)

    /** The Codex sign-in dialog's name for [cancelPendingLogin]. */
    suspend fun clearProviderAuthorization() = cancelPendingLogin()

    override suspend fun abortSession(sessionId: String) =
        withContext(Dispatchers.IO) { engine.abortSession(sessionId) }

    override suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus> {
        val config = server
        // The name is trimmed and must be non-empty; otherwise error throws IllegalStateException
        // before the engine is touched.
        val name = stringOrNull(config, "name")?.trim()?.toString()?.takeIf { it.isNotEmpty() }
            ?: error("An MCP server needs a name")
        engine.addMcpServer(name, stringOrNull(config, "url"), stringOrNull(config, "command"))
        // The status is read back from the engine's server list by name; if no server with that
        // name is listed, "connected" is reported.
        return mapOf(name to McpAuthStatus(engine.mcpServers().firstOrNull { it.name == name }?.status ?: "connected"))
    }

    /**
     * Always a single primary agent.
     */
    override suspend fun agents() = listOf(OpenCodeAgent("codex", "Codex", "primary", true))

    /**
     * The directory is not passed on; the engine finds the session by id alone, as in
     * deleteSession.
     */
    override suspend fun archiveSession(sessionId: String, directory: String) =
        withContext(Dispatchers.IO) { engine.archiveSession(sessionId) }

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization {
        val id = providerId
        // Only provider "openai" with method index 0, the "oauth" entry listed first in
        // providerAuthMethods, is accepted; anything else throws IllegalArgumentException.
        require(id == "openai" && method == 0) { "Codex has no browser sign-in for provider '$id' method $method" }
        val login = withContext(Dispatchers.IO) { engine.startCodexLogin() }
        // Stored so completeProviderOAuth can find this login in the engine's registry; a second
        // call overwrites the id of an earlier login without cancelling it.
        pendingLoginId = login.loginId
        val instructions = resources.context.getString(2131755401)
        return ProviderAuthAuthorization(login.url, "auto", instructions)
    }

    /**
     * runCatching turns any engine exception into a failed Result, so callers receive failures as
     * values while statusState is updated on both paths.
     */
    override suspend fun checkHealth(): Result<OpenCodeHealth> =
        withContext(Dispatchers.IO) { runCatching { engine.codexHealth() } }
            .onSuccess {
                // ServerConnected is sent only when the status changes to Connected.
                val wasConnected = statusState.value is Connected
                // Written on every success, so a changed version replaces the one shown before
                // even when already connected.
                statusState.value = Connected(it.version)
                if (!wasConnected) engine.events.tryEmit(OpenCodeEvent.ServerConnected)
            }
            .onFailure { statusState.value = Unavailable(it.message ?: "Codex unavailable") }

    override suspend fun commands(): List<OpenCodeCommand> = emptyList()

    /**
     * Returns false when nothing is pending or the registry has no entry for the id;
     * pendingLoginId then stays set, so a later call can check again.
     */
    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean {
        val loginId = pendingLoginId ?: return false
        val logins = engine.logins
        return when (val state = logins.sessions[loginId]) {
            null -> false
            // Succeeded and failed logins are cleaned up the same way: the pending id is dropped,
            // the registry entry removed, activeId cleared only if it still points at this login,
            // and engine status published.
            LoginSucceeded -> {
                pendingLoginId = null
                val registry = engine.logins
                registry.sessions.remove(loginId)
                if (registry.activeId == loginId) {
                    registry.activeId = null
                }
                engine.publishStatus()
                true
            }
            is LoginFailed -> {
                pendingLoginId = null
                val registry = engine.logins
                registry.sessions.remove(loginId)
                if (registry.activeId == loginId) {
                    registry.activeId = null
                }
                engine.publishStatus()
                // Thrown only after cleanup, so the failed login is gone from the registry when
                // the caller sees the message.
                throw IllegalStateException(state.message)
            }
        }
    }

    override suspend fun config(): Nothing = unsupportedFeature("config")

    override suspend fun configProviders(): Nothing = unsupportedFeature("config providers")

    override suspend fun connectMcpServer(serverName: String): Nothing = unsupportedFeature("MCP connect")

    override suspend fun createSession(directory: String, title: String?) =
        withContext(Dispatchers.IO) { engine.createSession(directory, title) }

    override suspend fun deleteMessage(sessionId: String, messageId: String): Nothing =
        unsupportedFeature("message delete")

    override suspend fun deleteSession(sessionId: String, directory: String) =
        withContext(Dispatchers.IO) { engine.deleteSession(sessionId) }

    override suspend fun disconnectMcpServer(serverName: String) = withContext(Dispatchers.IO) { engine.disconnectMcpServer(serverName) }

    /**
     * Only directory, query and limit reach the sandbox search; dirs and type are not used.
     */
    override suspend fun findFiles(
        query: String,
        directory: String?,
        dirs: Boolean?,
        type: String?,
        limit: Int?,
    ) = withContext(Dispatchers.IO) { sandbox.findFiles(directory, query, limit) }

    /**
     * A failed check becomes an unhealthy result with an empty string instead of an exception;
     * statusState is still updated inside checkHealth.
     */
    override suspend fun health(): OpenCodeHealth =
        checkHealth().getOrElse { OpenCodeHealth(false, "") }

    /**
     * The path is taken inside the directory, as the OpenCode API takes it.
     */
    override suspend fun files(path: String?, directory: String?) =
        withContext(Dispatchers.IO) { sandbox.listDirectory(listOfNotNull(directory, path).joinToString("/").ifEmpty { "/workspace" }) }

    override suspend fun mcpAuth(serverName: String): Nothing = unsupportedFeature("MCP auth")

    override suspend fun mcpAuthCallback(serverName: String, code: String?): Nothing =
        unsupportedFeature("MCP auth callback")

    override suspend fun mcpServers() = withContext(Dispatchers.IO) { engine.mcpServers() }

    override suspend fun messages(sessionId: String) =
        withContext(Dispatchers.IO) { engine.messages(sessionId) }

    /**
     * Always empty: no question requests are reported by this client.
     */
    override suspend fun pendingQuestions(directory: String?) = emptyList<QuestionRequest>()

    /**
     * One fixed project whose id and path are both /workspace; projects builds its list from this.
     */
    override suspend fun listProjects() = listOf(WorkspaceRef("/workspace", "workspace", "/workspace"))

    /**
     * Both sign-in methods are offered for "openai" only, in this order, so the list index matches
     * the method number authorizeProvider receives.
     */
    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> {
        val oauthLabel = resources.context.getString(2131755404)
        val apiKeyLabel = resources.context.getString(2131755403)
        return mapOf(
            "openai" to listOf(
                ProviderAuthMethod("oauth", oauthLabel),
                ProviderAuthMethod("api", apiKeyLabel),
            )
        )
    }

    /**
     * Inside withContext, this is the IO coroutine scope, which is handed to the poll call.
     */
    override suspend fun providers() =
        withContext(Dispatchers.IO) { PollResultCoroutine(this@CodexProvider).poll(this) }

    suspend fun rateLimits(directory: String) =
        withContext(Dispatchers.IO) { engine.rateLimits() }

    /**
     * Without a directory, /workspace is passed as the base for the path.
     */
    override suspend fun fileContent(path: String, directory: String?) =
        withContext(Dispatchers.IO) { sandbox.readFile(directory ?: "/workspace", path) }

    suspend fun readMessage(sessionId: String, messageId: String) =
        withContext(Dispatchers.IO) { engine.message(sessionId, messageId) }

    override suspend fun refresh() {
        withContext(Dispatchers.IO) { engine.refresh() }
    }

    override suspend fun rejectQuestion(requestId: String, directory: String?): Nothing =
        unsupportedFeature("question rejection")

    override suspend fun removeMcpAuth(serverName: String): Nothing = unsupportedFeature("MCP remove auth")

    override suspend fun removeProviderAuth(providerId: String): Boolean {
        // Any other provider id returns false without calling the engine.
        if (providerId != "openai") return false
        withContext(Dispatchers.IO) { engine.logoutCodex() }
        return true
    }

    override suspend fun renameSession(sessionId: String, title: String, directory: String?) =
        withContext(Dispatchers.IO) { engine.renameSession(sessionId, title) }

    /**
     * sessionId is not forwarded; the engine matches the reply by request id.
     */
    override suspend fun replyPermission(
        sessionId: String,
        requestId: String,
        reply: PermissionReply,
        remember: Boolean,
    ) = withContext(Dispatchers.IO) { engine.replyPermission(requestId, reply, remember) }

    override suspend fun searchText(pattern: String, directory: String?) =
        withContext(Dispatchers.IO) { sandbox.searchText(directory, pattern) }

    override suspend fun promptAsync(sessionId: String, request: PromptRequest) {
        withContext(Dispatchers.IO) { PromptSender(request, sessionId) }
    }

    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): Nothing =
        unsupportedFeature("session diff")

    override suspend fun setProviderApiKey(providerId: String, key: String, metadata: Map<String, String>): Boolean {
        // Only "openai" reaches the engine; the engine's own result is returned for it.
        if (providerId != "openai") return false
        return withContext(Dispatchers.IO) { engine.setOpenAiApiKey(key) }
    }

    suspend fun shell(sessionId: String, agent: String, model: String, command: String) {
        withContext(Dispatchers.IO) { engine.shell(sessionId, agent, model, command) }
    }

    override suspend fun skills(): List<OpenCodeSkill> = emptyList()

    override suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Nothing =
        unsupportedFeature("session summarization")

    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Nothing =
        unsupportedFeature("question answers")

    override suspend fun updateConfig(patch: JsonObject): Nothing = unsupportedFeature("config update")

    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): Nothing =
        unsupportedFeature("VCS diff")

    override suspend fun vcsInfo(directory: String?): Nothing = unsupportedFeature("VCS info")

    override suspend fun vcsStatus(directory: String?): Nothing = unsupportedFeature("VCS status")

    /** The app's Codex runs in the local runtime's environment. */
    constructor(client: CodexClient, resources: ContextHolder) : this(LocalAgentEngine(client), resources)

    override suspend fun sessions(directory: String): List<OpenCodeSession> = withContext(Dispatchers.IO) { engine.sessions(directory) }

    override suspend fun session(sessionId: String): OpenCodeSession = withContext(Dispatchers.IO) { engine.session(sessionId) }

    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> = emptyList()

    /**
     * The command gets exactly one leading slash and the arguments follow after a space, then the
     * ends are trimmed: "review" with "" gives "/review", "/plan" with "fast" gives "/plan fast".
     * The agent argument is not used.
     */
    override suspend fun executeCommand(sessionId: String, command: String, arguments: String, model: String?, agent: String?, variant: String?) =
        promptAsync(sessionId, PromptRequest(text = ("/" + command.removePrefix("/") + " " + arguments).trim(), modelId = model, variant = variant))

    override suspend fun fileStatus(directory: String?): Nothing = unsupportedFeature("file status")

    /**
     * Home is fixed at /root; worktree and directory both default to /workspace when no directory
     * is given.
     */
    override suspend fun pathInfo(directory: String?) = OpenCodePathInfo(home = "/root", worktree = directory ?: "/workspace", directory = directory ?: "/workspace")

    override suspend fun currentProject(directory: String?) = OpenCodeProject(id = directory ?: "/workspace", worktree = directory ?: "/workspace")

    /**
     * Built from listProjects, so the single project has id and worktree /workspace and name
     * workspace.
     */
    override suspend fun projects(directory: String?) = listProjects().map { OpenCodeProject(id = it.id, worktree = it.path, name = it.name) }

    /** True while Codex works on a turn, so the app keeps running in the background meanwhile. */
    val keepAliveRequired: StateFlow<Boolean> get() = engine.turnActive
}
