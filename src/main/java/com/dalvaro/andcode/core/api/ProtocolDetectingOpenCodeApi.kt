/*
 * Picks which OpenCode client to use for one connection profile by probing the server, then sends
 * every API call to that client. Most calls go through current(), which probes only while no
 * protocol is stored. health() probes every time and overwrites the stored protocol, so a later
 * protocol change redirects every following call. The mutex runs probes one at a time but does not
 * skip a probe another caller has just finished. A probe that throws leaves the stored protocol as
 * it was.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.serialization.json.JsonElement

/**
 * OpenCode client that detects the server protocol lazily, caches it and
 * delegates every call to the matching V1 or V2 client.
 *
 * Detection rules for the `/api/info` probe:
 *  - HTTP 2xx with a string `version`                → V2
 *  - HTTP 2xx otherwise                              → V1, confirmed via /global/health
 *  - HTTP 401 with `{"_tag":"UnauthorizedError"}`    → V2 (auth gate)
 *  - HTTP 401/403/404 otherwise, or HTTP 3xx         → V1, confirmed via /global/health
 *  - any other status or an I/O error                → V1 only if /global/health reports major version 1
 */
internal class ProtocolDetectingOpenCodeApi(
    private val profile: ConnectionProfile,
    private val httpClient: OkHttpClient = OpenCodeApiClient.defaultHttpClient(profile),
    private val json: Json = OpenCodeApiClient.defaultJson,
) : OpenCodeApi {
    /**
     * Lazy, so a malformed base URL fails on the first probe request rather than when the object
     * is built.
     */
    private val baseUrl by lazy { parseBaseUrl(profile.baseUrl).getOrThrow() }

    /**
     * Both clients are built up front and share one HTTP client and one Json instance, so
     * switching protocol creates no new connections or clients.
     */
    private val v1 = OpenCodeApiClient(profile, httpClient, json)
    private val v2 = OpenCodeV2ApiClient(profile, httpClient, json)

    /**
     * Starts as null and is written only by probeAndRemember. Once a probe succeeds it is never
     * set back to null, only replaced by the next probe's result.
     */
    private val detectedState = MutableStateFlow<OpenCodeProtocol?>(null)
    /**
     * Stops two probes from overlapping and from writing detectedState in an interleaved order. A
     * caller waiting on the lock still runs its own probe afterwards.
     */
    private val probeLock = Mutex()
    private val protocolFlow: StateFlow<OpenCodeProtocol?> = detectedState.asStateFlow()

    /**
     * A snapshot for callers. It is null until the first probe succeeds.
     */
    val protocol: OpenCodeProtocol? get() = detectedState.value

    /**
     * The public way to reach a specific client, for example after reading the protocol property.
     */
    fun api(protocol: OpenCodeProtocol): OpenCodeApi = when (protocol) {
        OpenCodeProtocol.V1 -> v1
        OpenCodeProtocol.V2 -> v2
    }

    /**
     * Probes first only when nothing is stored yet, so a probe failure reaches the collector as an
     * exception. After that, flatMapLatest cancels the current event stream and subscribes to the
     * other client each time the stored protocol changes, for example from V1 to V2 after a later
     * health() call.
     */
    override fun events(): Flow<OpenCodeEvent> = flow {
        if (detectedState.value == null) {
            probeAndRemember()
        }
        emitAll(protocolFlow.filterNotNull().distinctUntilChanged().flatMapLatest { api(it).events() })
    }

    /**
     * Always runs a fresh probe, even when a protocol is already stored. A V2 server's health is
     * built from the /api/info version alone. An auth-gated V2 server is reported as an HTTP 401
     * failure, although V2 has already been stored for later calls.
     */
    override suspend fun health(): OpenCodeHealth {
        return when (val probe = probeAndRemember()) {
            is Probe.V2 -> OpenCodeHealth(healthy = true, version = probe.version)
            Probe.V2Unauthorized -> throw OpenCodeApiException(
                statusCode = 401,
                message = "OpenCode request failed (HTTP 401)",
            )
            is Probe.Legacy -> probe.health
        }
    }

    /**
     * Each delegating call resolves the client at call time, so it follows the latest detected
     * protocol.
     */
    override suspend fun config(): JsonElement = current().config()
    override suspend fun updateConfig(patch: JsonObject): JsonElement = current().updateConfig(patch)
    override suspend fun providers(): ProviderCatalog = current().providers()
    override suspend fun configProviders(): List<ConfiguredProvider> = current().configProviders()
    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> =
        current().providerAuthMethods()
    override suspend fun setProviderApiKey(providerId: String, key: String, metadata: Map<String, String>): Boolean =
        current().setProviderApiKey(providerId, key, metadata)
    override suspend fun removeProviderAuth(providerId: String): Boolean =
        current().removeProviderAuth(providerId)
    override suspend fun authorizeProvider(
        providerId: String,
        method: Int,
        inputs: Map<String, String>,
    ): ProviderAuthAuthorization? = current().authorizeProvider(providerId, method, inputs)
    override suspend fun completeProviderOAuth(
        providerId: String,
        method: Int,
        code: String?,
    ): Boolean = current().completeProviderOAuth(providerId, method, code)
    override suspend fun mcpServers(): List<McpServer> = current().mcpServers()
    override suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus> =
        current().addMcpServer(server)
    override suspend fun connectMcpServer(serverName: String): Boolean =
        current().connectMcpServer(serverName)
    override suspend fun disconnectMcpServer(serverName: String): Boolean =
        current().disconnectMcpServer(serverName)
    override suspend fun mcpAuth(serverName: String): McpAuthStart? =
        current().mcpAuth(serverName)
    override suspend fun mcpAuthCallback(serverName: String, code: String?): McpAuthStatus? =
        current().mcpAuthCallback(serverName, code)
    override suspend fun removeMcpAuth(serverName: String): Boolean =
        current().removeMcpAuth(serverName)
    override suspend fun agents(): List<OpenCodeAgent> = current().agents()
    override suspend fun commands(): List<OpenCodeCommand> = current().commands()
    override suspend fun skills(): List<OpenCodeSkill> = current().skills()
    override suspend fun sessions(directory: String): List<OpenCodeSession> = current().sessions(directory)
    override suspend fun session(sessionId: String): OpenCodeSession = current().session(sessionId)
    override suspend fun createSession(directory: String, title: String?): OpenCodeSession =
        current().createSession(directory, title)
    override suspend fun deleteSession(sessionId: String, directory: String): Boolean =
        current().deleteSession(sessionId, directory)
    override suspend fun renameSession(
        sessionId: String,
        title: String,
        directory: String?,
    ): OpenCodeSession = current().renameSession(sessionId, title, directory)
    override suspend fun archiveSession(sessionId: String, directory: String): OpenCodeSession =
        current().archiveSession(sessionId, directory)
    override suspend fun messages(sessionId: String): List<OpenCodeMessage> = current().messages(sessionId)
    override suspend fun promptAsync(sessionId: String, request: PromptRequest) {
        current().promptAsync(sessionId, request)
    }

    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        model: String?,
        agent: String?,
        variant: String?,
    ) {
        current().executeCommand(sessionId, command, arguments, model, agent, variant)
    }

    override suspend fun abortSession(sessionId: String): Boolean = current().abortSession(sessionId)
    override suspend fun summarizeSession(sessionId: String, providerID: String, modelID: String): Boolean =
        current().summarizeSession(sessionId, providerID, modelID)
    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean =
        current().deleteMessage(sessionId, messageId)
    override suspend fun respondPermission(
        sessionId: String,
        permissionId: String,
        response: String,
        remember: Boolean,
    ): Boolean = current().respondPermission(sessionId, permissionId, response, remember)
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeSessionDiff> =
        current().sessionDiff(sessionId, directory, messageId)
    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> =
        current().sessionTodo(sessionId, directory)
    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo = current().vcsInfo(directory)
    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeVcsFileDiff> =
        current().vcsDiff(directory, mode, contextLines)
    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileStatus> =
        current().vcsStatus(directory)
    override suspend fun answerQuestion(
        sessionId: String,
        answers: List<List<String>>,
        directory: String?,
    ): Boolean = current().answerQuestion(sessionId, answers, directory)

    override suspend fun rejectQuestion(sessionId: String, tag: String?): Boolean =
        current().rejectQuestion(sessionId, tag)
    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> =
        current().pendingQuestions(directory)
    override suspend fun projects(directory: String?): List<OpenCodeProject> = current().projects(directory)
    override suspend fun currentProject(directory: String?): OpenCodeProject = current().currentProject(directory)
    override suspend fun files(path: String?, directory: String?): List<OpenCodeFileNode> = current().files(path, directory)
    override suspend fun findFiles(query: String, directory: String?, dirs: Boolean?, type: String?, limit: Int?): List<String> =
        current().findFiles(query, directory, dirs, type, limit)
    override suspend fun searchText(pattern: String, directory: String?): List<OpenCodeSearchMatch> =
        current().searchText(pattern, directory)
    override suspend fun pathInfo(directory: String?): OpenCodePathInfo = current().pathInfo(directory)
    override suspend fun fileStatus(directory: String?): List<OpenCodeFileStatus> = current().fileStatus(directory)
    override suspend fun fileContent(path: String, directory: String?): OpenCodeFileContent = current().fileContent(path, directory)

    /**
     * Uses the stored protocol when there is one. Otherwise it probes, and any probe exception
     * propagates to the API caller.
     */
    private suspend fun current(): OpenCodeApi {
        val detected = detectedState.value ?: probeAndRemember().protocolOrV1()
        return api(detected)
    }

    /**
     * detectedState is set inside the lock, and only after probe() returns. If probe() throws, the
     * stored value is unchanged.
     */
    private suspend fun probeAndRemember(): Probe = probeLock.withLock {
        probe().also { result -> detectedState.value = result.protocolOrV1() }
    }

    /**
     * Runs on the IO dispatcher because fetchStatus makes blocking OkHttp calls.
     */
    private suspend fun probe(): Probe = withContext(Dispatchers.IO) {
        val v2Response = try {
            fetchStatus("api/info")
        } catch (e: IOException) {
            // When /api/info cannot be reached at all, a server is still accepted if
            // /global/health reports major version 1. Otherwise the original I/O error is
            // rethrown, not a health-check error.
            return@withContext confirmLegacyMajorOne() ?: throw e
        }

        when {
            // For example, HTTP 200 with {"version":"2.3.0"} gives V2("2.3.0"). HTTP 200 with
            // {"version":2} or a non-JSON body falls back to the V1 health check.
            v2Response.code in 200..299 -> {
                val version = versionOf(v2Response.body)
                if (version != null) Probe.V2(version) else confirmLegacy()
            }
            // This must come before the generic 401 branch. Otherwise a tagged 401 would be sent
            // to the V1 health check.
            v2Response.code == 401 && isUnauthorizedTag(v2Response.body) -> Probe.V2Unauthorized
            // For example, HTTP 404 or 302 from /api/info leads to a V1 health check. An error
            // there is thrown as-is.
            v2Response.code == 401 || v2Response.code == 403 || v2Response.code == 404 ||
                v2Response.code in 300..399 -> confirmLegacy()
            else -> confirmLegacyMajorOne() ?: throw OpenCodeApiException(
                statusCode = v2Response.code,
                message = "OpenCode probe failed (HTTP ${v2Response.code})",
            )
        }
    }

    /**
     * Unlike the /api/info probe, this request authenticates with the profile's username, falling
     * back to "opencode" when it is blank. A non-2xx status throws. So does a body that does not
     * decode as OpenCodeHealth, which is reported with status 200 because the request itself
     * succeeded.
     */
    private fun confirmLegacy(): Probe.Legacy {
        val response = fetchStatus("global/health", profile.username.ifBlank { "opencode" })
        if (response.code !in 200..299) {
            throw OpenCodeApiException(
                statusCode = response.code,
                message = "OpenCode probe failed (HTTP ${response.code})",
            )
        }
        val health = runCatching { json.decodeFromString(OpenCodeHealth.serializer(), response.body) }
            .getOrElse {
                throw OpenCodeApiException(
                    statusCode = 200,
                    message = "OpenCode V1 health response was not JSON",
                )
            }
        return Probe.Legacy(health)
    }

    // Accepts a legacy server only when its health check reports major version 1.
    private fun confirmLegacyMajorOne(): Probe.Legacy? {
        // Any failure inside confirmLegacy is swallowed here and turns into null, so callers can
        // raise their own error instead.
        val legacy = runCatching { confirmLegacy() }.getOrNull() ?: return null
        // For example, " v1.4.2 " becomes "1.4.2", whose major part "1" is accepted. "10.0.1"
        // gives "10" and is rejected, as is a blank version.
        val version = legacy.health.version.trim().removePrefix("v")
        return if (version.substringBefore('.') == "1") legacy else null
    }

    /**
     * Basic auth is added only when the profile has a non-blank password. The default username
     * applies to the /api/info probe.
     */
    private fun fetchStatus(path: String, username: String = "opencode"): ProbeResponse {
        // The path is relative, so it is resolved against the base URL rather than appended to it.
        val url = baseUrl.resolve(path) ?: throw IllegalArgumentException("Invalid OpenCode API path")
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .apply { profile.password?.takeIf { it.isNotBlank() }?.let { password ->
                header("Authorization", Credentials.basic(username, password))
            } }
            .build()
        // use closes the response after the body has been read in full. A missing body becomes an
        // empty string, which the JSON helpers treat as having no version and no tag.
        return httpClient.newCall(request).execute().use { response ->
            ProbeResponse(code = response.code, body = response.body?.string().orEmpty())
        }
    }

    /**
     * Returns null for non-JSON text, a non-object, a missing key, a JSON null or a non-string
     * value. Any of these sends a 2xx response to the V1 health check.
     */
    private fun versionOf(body: String): String? {
        return runCatching {
            val element = (probeJson.parseToJsonElement(body) as? JsonObject)?.get("version")
            (element as? JsonPrimitive)?.takeIf { it.isString }?.content
        }.getOrNull()
    }

    /**
     * Any parse failure counts as false. A 401 whose body is not the expected tagged JSON
     * therefore goes down the V1 path.
     */
    private fun isUnauthorizedTag(body: String): Boolean {
        return runCatching {
            val tag = (probeJson.parseToJsonElement(body) as? JsonObject)?.get("_tag")
            (tag as? JsonPrimitive)?.content == UNAUTHORIZED_TAG
        }.getOrDefault(false)
    }

    /**
     * An auth-gated probe still counts as V2, so later calls go to the V2 client, which receives
     * the same credentials.
     */
    private fun Probe.protocolOrV1(): OpenCodeProtocol = when (this) {
        is Probe.V2, Probe.V2Unauthorized -> OpenCodeProtocol.V2
        is Probe.Legacy -> OpenCodeProtocol.V1
    }

    /**
     * The probe outcome before it is reduced to a protocol. It keeps the V2 version or the V1
     * health for health() to return.
     */
    private sealed interface Probe {
        data class V2(val version: String) : Probe
        data object V2Unauthorized : Probe
        data class Legacy(val health: OpenCodeHealth) : Probe
    }

    /**
     * Holds the status and the fully read body, so the HTTP response can be closed before any
     * parsing.
     */
    private class ProbeResponse(val code: Int, val body: String)

    private companion object {
        const val UNAUTHORIZED_TAG = "UnauthorizedError"
        /**
         * A separate Json instance used only to inspect probe bodies as generic elements. It does
         * not depend on the Json passed to the constructor.
         */
        val probeJson: Json = Json { ignoreUnknownKeys = true }
    }
}
