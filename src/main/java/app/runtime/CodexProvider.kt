package app.runtime

import agent.AgentKind
import agent.ConnectionStatus
import agent.PermissionReply
import app.agent.status.ProviderCapabilities
import app.agent.status.ProviderLocation
import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import core.ContextHolder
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
import process.ProcessHook
import sandbox.SandboxFileSystem
import support.unsupportedSuspend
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

    @Volatile
    var defaultModelId: String? = null

    @Volatile
    var initialized: Boolean = false

    override val providerId: String = "codex-local"
    override val displayName: String = "Codex"
    override val kind: AgentKind = AgentKind.CODEX
    override val location: ProviderLocation = ProviderLocation.LOCAL
    override val scope: ProviderScope = ProviderScope.LOCAL
    override val capabilities: ProviderCapabilities = ProviderCapabilities(
        imageAttachments = true,
        providerAuth = true,
        mcp = true,
        localWorkspace = true,
    )
    /**
     * The status stays Checking until something assigns statusState.
     */
    val statusState = MutableStateFlow<ConnectionStatus>(ConnectionStatus.Checking)
    override val status: StateFlow<ConnectionStatus> = statusState.asStateFlow()
    override val hasSessions: Boolean = true
    override val supportsOAuth: Boolean = true

    /** The workspace and the rootfs, both under the engine's base directory. */
    val sandbox = SandboxFileSystem(
        File(engine.baseDir, "workspace"),
        File(engine.baseDir, "environment/rootfs"),
        ProcessHook(0),
        1,
    )

    @Volatile
    var models: Map<String, Any?> = emptyMap()

    override val runtimeStatus get() = engine.runtimeStatus

    override fun events() = engine.events

    /**
     * Takes the model list from the catalog, and as default the entry of `data` marked
     * `isDefault`, else the first entry.
     */
    fun applyModelCatalog(json: JsonObject) {
        // single() throws unless the parsed catalog holds exactly one provider. The whole map is
        // replaced, so models dropped from the catalog disappear.
        models = CodexModels.parseProviders(json, false).all.single().models
        // Example: data [{id:"a"}, {id:"b", isDefault:true}] gives "b". Without any isDefault it
        // gives "a". With no data array, or only non-object entries, the default becomes null.
        val data = json["data"] as? JsonArray
        var modelId: String? = null
        if (data != null) {
            val entries = data.filterIsInstance<JsonObject>()
            val chosen = entries.firstOrNull { (it["isDefault"] as? JsonPrimitive)?.booleanOrNull == true }
                ?: entries.firstOrNull()
            if (chosen != null) {
                modelId = CodexModels.stringField(chosen, "id")
            }
        }
        // The default is always overwritten, even with null, so a stale default never survives a
        // new catalog.
        defaultModelId = modelId
    }

    fun stringOrNull(json: JsonObject, key: String): String? =
        (json[key] as? JsonPrimitive)?.contentOrNull

    suspend fun cancelPendingLogin() {
        // The id is cleared before the engine call. A concurrent completeProviderOAuth then
        // returns false, and the id stays cleared even if cancelLogin throws.
        val loginId = pendingLoginId ?: return
        pendingLoginId = null
        withContext(Dispatchers.IO) { engine.cancelLogin(loginId) }
    }

    override suspend fun abortSession(sessionId: String) =
        withContext(Dispatchers.IO) { engine.abortSession(sessionId) }

    override suspend fun addMcpServer(config: JsonObject): McpServer {
        // The name is trimmed, and a blank or missing name is rejected before the engine is
        // touched.
        val name = stringOrNull(config, "name")?.trim()?.toString()?.takeIf { it.isNotEmpty() }
            ?: error("An MCP server needs a name")
        engine.addMcpServer(name, stringOrNull(config, "url"), stringOrNull(config, "command"))
        // If the engine does not list the new server by that name, a bare McpServer carrying only
        // the name is returned.
        return engine.mcpServers().firstOrNull { it.name == name } ?: McpServer(name)
    }

    override suspend fun agents() = listOf(OpenCodeAgent("codex", "Codex", "primary", true))

    override suspend fun archiveSession(sessionId: String) =
        withContext(Dispatchers.IO) { engine.archiveSession(sessionId) }

    override suspend fun authorizeProvider(id: String, method: Int, inputs: Map<String, String?>): ProviderAuthAuthorization {
        // Only method 0 is accepted here, matching the "oauth" entry listed first by
        // providerAuthMethods. The "api" entry goes through setProviderApiKey instead.
        require(id == "openai" && method == 0) { "Codex has no browser sign-in for provider '$id' method $method" }
        val login = withContext(Dispatchers.IO) { engine.startCodexLogin() }
        // This replaces any earlier pending id. From here on, only this login can be completed or
        // cancelled through this provider.
        pendingLoginId = login.loginId
        val instructions = resources.context.getString(2131755401)
        return ProviderAuthAuthorization(login.url, "auto", instructions)
    }

    override suspend fun checkHealth(): Result<OpenCodeHealth> =
        withContext(Dispatchers.IO) { runCatching { engine.codexHealth() } }

    /**
     * The methods declared as Nothing never return normally.
     */
    override suspend fun commands(): Nothing = unsupportedSuspend("commands")

    override suspend fun completeProviderOAuth(id: String, method: Int, code: String?): Boolean {
        // This returns false when no login is pending or when the engine no longer knows the id.
        val loginId = pendingLoginId ?: return false
        val logins = engine.logins
        return when (val state = logins.sessions[loginId]) {
            null -> false
            // On success the pending id, the registry entry and the active id are all cleared
            // before status is published, so the same login cannot complete twice.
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
                throw IllegalStateException(state.message)
            }
        }
    }

    override suspend fun config(): Nothing = unsupportedSuspend("config")

    override suspend fun configProviders(): Nothing = unsupportedSuspend("config providers")

    override suspend fun connectMcpServer(name: String): Nothing = unsupportedSuspend("MCP connect")

    override suspend fun createSession(directory: String?, title: String?) =
        withContext(Dispatchers.IO) { engine.createSession(directory, title) }

    override suspend fun deleteMessage(sessionId: String, messageId: String): Nothing =
        unsupportedSuspend("message delete")

    override suspend fun deleteSession(sessionId: String) =
        withContext(Dispatchers.IO) { engine.deleteSession(sessionId) }

    override suspend fun disconnectMcpServer(name: String) = engine.disconnectMcpServer(name)

    /**
     * Only query, directory and limit reach the sandbox. The dirs and type arguments do not affect
     * the result.
     */
    override suspend fun findFiles(
        query: String,
        directory: String?,
        dirs: Boolean?,
        type: String?,
        limit: Int?,
    ) = withContext(Dispatchers.IO) { sandbox.findFiles(query, directory, limit) }

    /**
     * Any health-check failure becomes an unhealthy result with empty text rather than an
     * exception.
     */
    override suspend fun health(): OpenCodeHealth =
        checkHealth().getOrElse { OpenCodeHealth(false, "") }

    /**
     * Paths resolve inside the sandbox alone; the directory argument is not passed on.
     */
    override suspend fun listFiles(path: String, directory: String?) =
        withContext(Dispatchers.IO) { sandbox.listFiles(path) }

    override suspend fun mcpAuth(name: String): Nothing = unsupportedSuspend("MCP auth")

    override suspend fun mcpAuthCallback(name: String, code: String): Nothing =
        unsupportedSuspend("MCP auth callback")

    override suspend fun mcpServers() = engine.mcpServers()

    override suspend fun messages(sessionId: String) =
        withContext(Dispatchers.IO) { engine.messages(sessionId) }

    /**
     * This is always empty, because answering and rejecting questions are unsupported.
     */
    override suspend fun pendingQuestions(sessionId: String) = emptyList<Any>()

    /**
     * There is always exactly one project, the sandbox workspace.
     */
    override suspend fun projects() = listOf(WorkspaceRef("/workspace", "workspace", "/workspace"))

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

    override suspend fun providers() =
        withContext(Dispatchers.IO) { engine.providers() }

    override suspend fun rateLimits(directory: String) =
        withContext(Dispatchers.IO) { engine.rateLimits() }

    override suspend fun readFile(path: String, directory: String?) =
        withContext(Dispatchers.IO) { sandbox.readFile(path, directory) }

    override suspend fun readMessage(sessionId: String, messageId: String) =
        withContext(Dispatchers.IO) { engine.message(sessionId, messageId) }

    override suspend fun refresh() {
        withContext(Dispatchers.IO) { engine.refresh() }
    }

    override suspend fun rejectQuestion(requestId: String, directory: String): Nothing =
        unsupportedSuspend("question rejection")

    override suspend fun removeMcpAuth(name: String): Nothing = unsupportedSuspend("MCP remove auth")

    /**
     * Ids other than "openai" return false without calling the engine. Otherwise it returns true
     * once logoutCodex returns.
     */
    override suspend fun removeProviderAuth(id: String): Boolean {
        if (id != "openai") return false
        withContext(Dispatchers.IO) { engine.logoutCodex() }
        return true
    }

    override suspend fun renameSession(sessionId: String, title: String) =
        withContext(Dispatchers.IO) { engine.renameSession(sessionId, title) }

    override suspend fun replyPermission(
        directory: String,
        requestId: String,
        reply: PermissionReply,
        remember: Boolean,
    ) = withContext(Dispatchers.IO) { engine.replyPermission(requestId, reply, remember) }

    override suspend fun searchText(pattern: String, directory: String?) =
        withContext(Dispatchers.IO) { sandbox.searchText(pattern, directory) }

    override suspend fun sendPrompt(sessionId: String, request: PromptRequest) {
        withContext(Dispatchers.IO) { engine.sendPrompt(sessionId, request) }
    }

    override suspend fun sessionDiff(sessionId: String, messageId: String, directory: String): Nothing =
        unsupportedSuspend("session diff")

    /**
     * Ids other than "openai" return false without calling the engine, and the extra inputs are
     * not used.
     */
    override suspend fun setProviderApiKey(id: String, key: String, inputs: Map<String, String?>): Boolean {
        if (id != "openai") return false
        return withContext(Dispatchers.IO) { engine.setOpenAiApiKey(key) }
    }

    override suspend fun shell(sessionId: String, agent: String, model: String, command: String) {
        withContext(Dispatchers.IO) { engine.shell(sessionId, agent, model, command) }
    }

    override suspend fun skills(): Nothing = unsupportedSuspend("skills")

    override suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Nothing =
        unsupportedSuspend("session summarization")

    override suspend fun answerQuestion(requestId: String, answers: ArrayList<List<String>>, directory: String): Nothing =
        unsupportedSuspend("question answers")

    override suspend fun updateConfig(config: JsonObject): Nothing = unsupportedSuspend("config update")

    override suspend fun vcsDiff(directory: String, path: String, context: Int?): Nothing =
        unsupportedSuspend("VCS diff")

    override suspend fun vcsInfo(directory: String): Nothing = unsupportedSuspend("VCS info")

    override suspend fun vcsStatus(directory: String): Nothing = unsupportedSuspend("VCS status")
}
