/*
 * Each OpenCode API operation becomes an OkHttp request: requestBuilder resolves a relative path
 * against the base URL from parseBaseUrl and adds the query parameters, the JSON accept header and
 * Basic auth. The request then runs through call, which moves to the IO dispatcher and passes the
 * body of a 2xx response to a parser. The command run instead goes through execute directly. A
 * non-2xx status is turned by apiException into an OpenCodeApiException that carries the server's
 * own message when the body has one. Ids placed in paths go through encodePath, and
 * directory-scoped calls add a "directory" parameter only for a non-blank directory. The provider
 * sign-in and command clients are built lazily from httpClient and keep its other settings, the
 * certificate pin included.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.core.api.mcpServers as fetchMcpServers
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.CertificatePinner
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Parses a server address into a base URL whose path ends with "/", so API paths resolve below
 * it: "http://host:4096" and "http://host:4096/" both give "http://host:4096/".
 */
fun parseBaseUrl(baseUrl: String): Result<HttpUrl> = runCatching {
    // Surrounding spaces are trimmed first. An address without an http or https scheme, such as
    // "host:4096", gives null here, and runCatching turns the exception into a failed Result
    // instead of letting it escape.
    val url = baseUrl.trim().toHttpUrlOrNull()
        ?: throw IllegalArgumentException("Invalid OpenCode server URL: $baseUrl")
    if (url.encodedPath.endsWith("/")) url else url.newBuilder().encodedPath(url.encodedPath + "/").build()
}

/**
 * Client of the OpenCode 1.x HTTP API. Paths are relative to the profile's base URL; requests
 * carry Basic auth when the profile has a password, and any non-2xx status becomes an
 * [OpenCodeApiException].
 */
class OpenCodeApiClient(
    private val profile: ConnectionProfile,
    val httpClient: OkHttpClient = defaultHttpClient(profile),
    val json: Json = defaultJson,
) : OpenCodeApi {
    /**
     * Lazy, so a bad address does not fail construction; getOrThrow rethrows its
     * IllegalArgumentException from the first request that needs the URL.
     */
    private val baseUrl by lazy { parseBaseUrl(profile.baseUrl).getOrThrow() }

    /** Completing a provider sign-in waits on the provider, so it may take longer than other calls. */
    val providerAuthHttpClient: OkHttpClient by lazy {
        // newBuilder copies the connect and write timeouts and any certificate pinner; only the
        // read timeout is raised, to PROVIDER_AUTH_TIMEOUT_SECONDS (300 s).
        httpClient.newBuilder().readTimeout(PROVIDER_AUTH_TIMEOUT_SECONDS, TimeUnit.SECONDS).build()
    }

    /** The server answers a command once the command's run is over, which may take longer than any read timeout. */
    private val commandHttpClient: OkHttpClient by lazy { httpClient.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build() }

    /** Starts a request for [path] with the non-null query parameters, JSON accept and auth. */
    fun requestBuilder(path: String, queryParameters: List<Pair<String, String?>> = emptyList()): Request.Builder {
        // Paths must be relative and must not start with "/": a leading slash resolves against the
        // host root and drops any path in the base URL. resolve gives null when the result is not
        // a valid URL.
        val url = baseUrl.resolve(path)?.newBuilder() ?: throw IllegalArgumentException("Invalid OpenCode API path")
        // A null value drops that parameter entirely instead of sending an empty one, which is how
        // optional arguments such as "context" or "limit" disappear. A name given twice is added
        // twice.
        queryParameters.forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value) }
        // Callers add the method and body themselves, for example .get() or .post(jsonBody(...)),
        // before build().
        return Request.Builder()
            .url(url.build())
            .header("Accept", "application/json")
            .apply { authorization(profile)?.let { header("Authorization", it) } }
    }

    /** Runs the request (blocking) and parses the body of a 2xx response. */
    fun <T> execute(request: Request, client: OkHttpClient = httpClient, parse: (String) -> T): T =
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is read before the status check so that an error can quote the server's
            // message. use closes the response on every path, including when parse throws.
            if (!response.isSuccessful) throw apiException(response.code, body)
            // Whatever the parser throws reaches the caller unchanged.
            parse(body)
        }

    /**
     * URLEncoder produces form encoding, so "a b/c" becomes "a+b%2Fc", and the replacement turns
     * it into "a%20b%2Fc". The encoded slash keeps an id from adding path segments.
     */
    fun encodePath(segment: String): String = encodePathSegment(segment)

    /**
     * Uses the base URL's global/health path and the default client.
     */
    override suspend fun health(): OpenCodeHealth =
        call(requestBuilder("global/health").get().build(), OpenCodeApiClientHealthBody(this))

    /** The global stream carries the events of every directory the server serves. */
    override fun events(): Flow<OpenCodeEvent> = channelFlow {
        // The channelFlow's producer scope is handed over, so whatever is sent there reaches the
        // collector. The flow only starts when it is collected.
        OpenCodeApiClientSingleEventStream1(this@OpenCodeApiClient, "global/event").invoke(this)
    }

    /**
     * The call runs on the IO dispatcher because execute blocks its thread.
     */
    override suspend fun config(): JsonElement = withContext(Dispatchers.IO) { ConfigCall(this@OpenCodeApiClient).invoke() as JsonElement }

    override suspend fun updateConfig(patch: JsonObject): JsonElement = withContext(Dispatchers.IO) {
        // The patch object is passed as given; this call builds no body of its own.
        OpenCodeApiClientUpdateConfig2(this@OpenCodeApiClient, patch).invoke(this)
    }

    /**
     * The provider catalog and the auth methods are fetched with GET and need no directory
     * parameter.
     */
    override suspend fun providers(): ProviderCatalog = get("provider")

    override suspend fun configProviders(): List<ConfiguredProvider> =
        call(requestBuilder("config/providers").get().build(), ConfiguredProviderListParser(this))

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> = get("provider/auth")

    override suspend fun setProviderApiKey(providerId: String, key: String, metadata: Map<String, String>): Boolean {
        val body = buildJsonObject {
            // The "metadata" object is left out when the map is empty. The body has the form
            // {"metadata":{...},"type":"api","key":key}.
            if (metadata.isNotEmpty()) putJsonObject("metadata") { metadata.forEach { (name, value) -> put(name, value) } }
            put("type", "api")
            put("key", key)
        }
        // The provider id is path-encoded, so ids containing "/" or spaces stay a single segment.
        return call(requestBuilder("auth/${encodePath(providerId)}").put(jsonBody(body)).build(), ::parseBooleanOrTrue)
    }

    override suspend fun removeProviderAuth(providerId: String): Boolean =
        call(requestBuilder("auth/${encodePath(providerId)}").delete().build(), ::parseBooleanOrTrue)

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization? {
        val body = buildJsonObject {
            put("method", method)
            // "inputs" is sent only when there are any, and "method" is the index passed by the
            // caller.
            if (inputs.isNotEmpty()) putJsonObject("inputs") { inputs.forEach { (name, value) -> put(name, value) } }
        }
        val request = requestBuilder("provider/${encodePath(providerId)}/oauth/authorize").post(jsonBody(body)).build()
        // The parser's result is cast, so null passes through as the nullable return.
        return call(request, AuthorizeProviderParser(this)) as ProviderAuthAuthorization?
    }

    /**
     * The work runs on the IO dispatcher.
     */
    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean =
        withContext(Dispatchers.IO) { CompleteProviderOAuth(this@OpenCodeApiClient, providerId, method, code).invoke() as Boolean }

    /**
     * The aliased import points to the package-level mcpServers function. An unqualified
     * mcpServers() here would resolve to this member and call itself without end.
     */
    override suspend fun mcpServers(): List<McpServer> = fetchMcpServers()

    @Suppress("UNCHECKED_CAST")
    override suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus> =
        call(requestBuilder("mcp").post(jsonBody(server)).build(), AddMcpServerParser(this)) as Map<String, McpAuthStatus>

    /**
     * OkHttp's post needs a request body, so an empty JSON object "{}" is sent when the endpoint
     * takes no arguments.
     */
    override suspend fun connectMcpServer(serverName: String): Boolean =
        call(requestBuilder("mcp/${encodePath(serverName)}/connect").post(jsonBody(JsonObject(emptyMap()))).build(), ConnectMcpServerParser(this)) as Boolean

    override suspend fun disconnectMcpServer(serverName: String): Boolean =
        call(requestBuilder("mcp/${encodePath(serverName)}/disconnect").post(jsonBody(JsonObject(emptyMap()))).build(), McpDisconnectParser(this)) as Boolean

    override suspend fun mcpAuth(serverName: String): McpAuthStart? =
        call(requestBuilder("mcp/${encodePath(serverName)}/auth").post(jsonBody(JsonObject(emptyMap()))).build(), OpenCodeApiClientMcpAuthBody(this))

    override suspend fun mcpAuthCallback(serverName: String, code: String?): McpAuthStatus? {
        // With a null code the body is "{}".
        val body = buildJsonObject { if (code != null) put("code", code) }
        return call(requestBuilder("mcp/${encodePath(serverName)}/auth/callback").post(jsonBody(body)).build(), OpenCodeApiClientMcpAuthCallbackBody(this))
    }

    override suspend fun removeMcpAuth(serverName: String): Boolean =
        call(requestBuilder("mcp/${encodePath(serverName)}/auth").delete().build(), ::parseBooleanOrTrue)

    override suspend fun agents(): List<OpenCodeAgent> = call(requestBuilder("agent").get().build(), AgentListParser(this))

    override suspend fun commands(): List<OpenCodeCommand> = call(requestBuilder("command").get().build(), CommandListParser(this))

    override suspend fun skills(): List<OpenCodeSkill> = call(requestBuilder("skill").get().build(), OpenCodeApiClientSkillsParser(this))

    /**
     * A blank directory sends no "directory" parameter, so the server applies its own default.
     */
    override suspend fun sessions(directory: String): List<OpenCodeSession> = getList("session", directoryQuery(directory))

    override suspend fun session(sessionId: String): OpenCodeSession = get("session/${encodePath(sessionId)}")

    override suspend fun createSession(directory: String, title: String?): OpenCodeSession {
        val body = buildJsonObject { if (title != null) put("title", title) }
        return call(requestBuilder("session", directoryQuery(directory)).post(jsonBody(body)).build(), CreateSessionParser(this)) as OpenCodeSession
    }

    override suspend fun deleteSession(sessionId: String, directory: String): Boolean =
        call(requestBuilder("session/${encodePath(sessionId)}", directoryQuery(directory)).delete().build(), SessionDeleteParser(this)) as Boolean

    override suspend fun renameSession(sessionId: String, title: String, directory: String?): OpenCodeSession =
        patch("session/${encodePath(sessionId)}", directoryQuery(directory), buildJsonObject { put("title", title) })

    /** Archiving stamps the session's archive time with now. */
    override suspend fun archiveSession(sessionId: String, directory: String): OpenCodeSession {
        // The archive time is the device clock in epoch milliseconds, not the server's time.
        val body = buildJsonObject { putJsonObject("time") { put("archived", System.currentTimeMillis()) } }
        val request = requestBuilder("session/${encodePath(sessionId)}", directoryQuery(directory)).patch(jsonBody(body)).build()
        return call(request, ArchiveSessionParser(this)) as OpenCodeSession
    }

    override suspend fun messages(sessionId: String): List<OpenCodeMessage> =
        call(requestBuilder("session/${encodePath(sessionId)}/message").get().build(), OpenCodeApiClientMessagesBody(this))

    override suspend fun promptAsync(sessionId: String, request: PromptRequest) {
        // The body is the same JSON that promptBody builds.
        postWithoutResponse("session/${encodePath(sessionId)}/prompt_async", emptyList(), promptBody(request))
    }

    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        model: String?,
        agent: String?,
        variant: String?,
    ) {
        // "arguments" is sent even when it is empty. Model, agent and variant are left out when
        // null.
        val body = buildJsonObject {
            put("command", command)
            put("arguments", arguments)
            if (model != null) put("model", model)
            if (agent != null) put("agent", agent)
            if (variant != null) put("variant", variant)
        }
        val request = requestBuilder("session/${encodePath(sessionId)}/command").post(jsonBody(body)).build()
        // A read timeout of 0 means no timeout in OkHttp, so this waits for as long as the command
        // runs. The empty parser discards the body, but a non-2xx status still throws.
        withContext(Dispatchers.IO) { execute(request, commandHttpClient) { } }
    }

    override suspend fun abortSession(sessionId: String): Boolean =
        call(requestBuilder("session/${encodePath(sessionId)}/abort").post(jsonBody(JsonObject(emptyMap()))).build(), AbortSessionParser(this)) as Boolean

    override suspend fun summarizeSession(sessionId: String, providerID: String, modelID: String): Boolean {
        val body = buildJsonObject {
            put("providerID", providerID)
            put("modelID", modelID)
        }
        return call(requestBuilder("session/${encodePath(sessionId)}/summarize").post(jsonBody(body)).build(), OpenCodeApiClientSummarizeParser(this)) as Boolean
    }

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean {
        val request = requestBuilder("session/${encodePath(sessionId)}/message/${encodePath(messageId)}").delete().build()
        return call(request, MessageDeleteParser(this)) as Boolean
    }

    override suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean): Boolean {
        val body = buildJsonObject {
            put("response", response)
            // "remember" appears only when true. A false value is not sent.
            if (remember) put("remember", true)
        }
        val request = requestBuilder("session/${encodePath(sessionId)}/permissions/${encodePath(permissionId)}").post(jsonBody(body)).build()
        return call(request, ::parseBooleanOrTrue)
    }

    /**
     * messageID comes before directory, and each is dropped when null or, for the directory,
     * blank.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange> =
        getList("session/${encodePath(sessionId)}/diff", listOfNotNull(messageId?.let { "messageID" to it }) + directoryQuery(directory))

    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> =
        getList("session/${encodePath(sessionId)}/todo", directoryQuery(directory))

    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo =
        call(requestBuilder("vcs", directoryQuery(directory)).get().build(), OpenCodeApiClientVcsInfoParser(this)) as OpenCodeVcsInfo

    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeFileChange> {
        // "mode" is always sent. A null contextLines becomes a null value that requestBuilder
        // skips.
        val query = directoryQuery(directory) + ("mode" to mode) + ("context" to contextLines?.toString())
        return call(requestBuilder("vcs/diff", query).get().build(), OpenCodeApiClientVcsDiffParser(this))
    }

    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileChange> =
        call(requestBuilder("vcs/status", directoryQuery(directory)).get().build(), OpenCodeApiClientVcsStatusParser(this))

    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean {
        val body = buildJsonObject {
            // Each inner list is the answer to one question: [["a","b"],["c"]] is sent as
            // {"answers":[["a","b"],["c"]]}.
            put("answers", buildJsonArray { answers.forEach { answer -> add(buildJsonArray { answer.forEach { add(JsonPrimitive(it)) } }) } })
        }
        val request = requestBuilder("question/${encodePath(requestId)}/reply", directoryQuery(directory)).post(jsonBody(body)).build()
        return call(request, ::parseBooleanOrTrue)
    }

    override suspend fun rejectQuestion(requestId: String, directory: String?): Boolean {
        val request = requestBuilder("question/${encodePath(requestId)}/reject", directoryQuery(directory))
            .post(jsonBody(JsonObject(emptyMap())))
            .build()
        return call(request, ::parseBooleanOrTrue)
    }

    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> =
        call(requestBuilder("question", directoryQuery(directory)).get().build(), OpenCodeApiClientPendingQuestionsBody(this))

    override suspend fun projects(directory: String?): List<OpenCodeProject> =
        call(requestBuilder("project", directoryQuery(directory)).get().build(), OpenCodeApiClientProjectsBody(this))

    override suspend fun currentProject(directory: String?): OpenCodeProject =
        call(requestBuilder("project/current", directoryQuery(directory)).get().build(), CurrentProjectParser(this)) as OpenCodeProject

    override suspend fun files(path: String?, directory: String?): List<OpenCodeFileNode> =
        call(requestBuilder("file", listOf("path" to (path ?: "")) + directoryQuery(directory)).get().build(), FileListParser(this))

    override suspend fun findFiles(query: String, directory: String?, dirs: Boolean?, type: String?, limit: Int?): List<String> {
        // dirs, type and limit are dropped when null. dirs=true is sent as "true".
        val parameters = listOf("query" to query) + directoryQuery(directory) +
            listOf("dirs" to dirs?.toString(), "type" to type, "limit" to limit?.toString())
        return call(requestBuilder("find/file", parameters).get().build(), FindFilesParser(this))
    }

    override suspend fun searchText(pattern: String, directory: String?): List<OpenCodeSearchMatch> =
        getList("find", listOf("pattern" to pattern) + directoryQuery(directory))

    override suspend fun pathInfo(directory: String?): OpenCodePathInfo =
        call(requestBuilder("path", directoryQuery(directory)).get().build(), OpenCodeApiClientPathInfoBody(this))

    override suspend fun fileStatus(directory: String?): List<OpenCodeFileChange> =
        call(requestBuilder("file/status", directoryQuery(directory)).get().build(), FileStatusListParser(this))

    override suspend fun fileContent(path: String, directory: String?): OpenCodeFileContent =
        call(requestBuilder("file/content", listOf("path" to path) + directoryQuery(directory)).get().build(), FileContentParser(this)) as OpenCodeFileContent

    /**
     * The prompt text first, then the extra parts, then each attachment as a file part. A model is
     * sent only when both its provider and model ids are known.
     */
    internal fun promptBody(request: PromptRequest): JsonObject = buildJsonObject {
        // The text part is added first even when the text is empty. Caller-built parts follow
        // unchanged.
        put("parts", buildJsonArray {
            add(buildJsonObject {
                put("type", "text")
                put("text", request.text)
            })
            request.parts.forEach { add(it) }
            request.attachments.forEach { attachment ->
                add(buildJsonObject {
                    // Each attachment becomes a "file" part carrying its mime type, file name and
                    // URL as given.
                    put("type", "file")
                    put("mime", attachment.mime)
                    put("filename", attachment.filename)
                    put("url", attachment.url)
                })
            }
        })
        // If only one of the two ids is set, no "model" object is sent at all.
        if (request.providerId != null && request.modelId != null) {
            putJsonObject("model") {
                put("providerID", request.providerId)
                put("modelID", request.modelId)
            }
        }
        // "agent" and "variant" are left out when null.
        if (request.agentId != null) put("agent", request.agentId)
        if (request.variant != null) put("variant", request.variant)
    }

    /**
     * For example, null, "" or "  " give an empty list, while "/repo" gives [directory to
     * "/repo"].
     */
    private fun directoryQuery(directory: String?): List<Pair<String, String>> =
        listOfNotNull(directory?.takeIf { it.isNotBlank() }?.let { "directory" to it })

    /**
     * The body is the element's plain toString form, not an encoding through the configured json.
     */
    private fun jsonBody(body: JsonElement) = body.toString().toRequestBody(JSON_MEDIA_TYPE)

    /** A bare JSON boolean answers the call; an empty or other body of a 2xx response counts as done. */
    private fun parseBooleanOrTrue(body: String): Boolean =
        runCatching { (json.parseToJsonElement(body) as? JsonPrimitive)?.booleanOrNull }.getOrNull() ?: true

    /**
     * Blocking network work is moved to the IO dispatcher, and the default httpClient is used.
     */
    private suspend fun <T> call(request: Request, parse: (String) -> T): T =
        withContext(Dispatchers.IO) { execute(request, parse = parse) }

    companion object {
        /**
         * Used as the content type of every JSON request body.
         */
        val JSON_MEDIA_TYPE = "application/json".toMediaType()

        private const val PROVIDER_AUTH_TIMEOUT_SECONDS = 300L

        /**
         * Extra fields in responses are ignored. Lenient parsing accepts loosely formatted JSON. A
         * null or unknown value for a non-nullable property that has a default falls back to that
         * default.
         */
        val defaultJson: Json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }

        /**
         * A client with connect, read and write timeouts. With a SHA-256 pin the server's
         * certificate must match it.
         */
        fun defaultHttpClient(profile: ConnectionProfile): OkHttpClient {
            // 15 s to connect and 60 s for each read or write. The command and provider sign-in
            // clients derive from this one and override only the read timeout.
            val builder = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
            // A blank pin counts as none. An address that does not parse gives no host, and then
            // no pinning is set up.
            val pin = profile.pinSha256?.takeIf { it.isNotBlank() }
            val host = parseBaseUrl(profile.baseUrl).getOrNull()?.host
            if (pin != null && host != null) {
                // A bare hash gets the "sha256/" prefix that CertificatePinner expects, and an
                // already prefixed pin is kept as it is.
                val value = if (pin.startsWith("sha256/")) pin else "sha256/$pin"
                // The pin covers this host only, and it only takes effect on TLS connections. A
                // plain http address presents no certificate to check.
                builder.certificatePinner(CertificatePinner.Builder().add(host, value).build())
            }
            return builder.build()
        }

        /** Basic auth for the profile's user ("opencode" when blank), only when it has a password. */
        internal fun authorization(profile: ConnectionProfile, username: String = profile.username): String? {
            // No password, or a blank one, means no Authorization header at all.
            val password = profile.password?.takeIf { it.isNotBlank() } ?: return null
            // The username defaults to the profile's own. A blank name is sent as "opencode".
            return Credentials.basic(username.ifBlank { "opencode" }, password)
        }

        /**
         * Applied to every id that becomes a path segment, through encodePath.
         */
        internal fun encodePathSegment(segment: String): String =
            URLEncoder.encode(segment, "UTF-8").replace("+", "%20")

        /**
         * "OpenCode request failed (HTTP n)", followed by the server's own message when the body
         * carries one (`message`, `data.message` or `error`).
         */
        internal fun apiException(code: Int, body: String): OpenCodeApiException {
            // This uses the default Json rather than the client's configured one. A body that is
            // not JSON, or not an object, gives no detail.
            val detail = runCatching {
                val obj = Json.parseToJsonElement(body) as? JsonObject
                // The lookups run in order: top-level "message", then "data.message", then
                // "error". The body {"data":{"message":"Not found"}} with code 404 gives "OpenCode
                // request failed (HTTP 404): Not found".
                obj?.textOf("message") ?: (obj?.get("data") as? JsonObject)?.textOf("message")
                    ?: obj?.textOf("error")
            }.getOrNull()?.takeIf { it.isNotBlank() }
            // A blank detail is dropped, so the message ends right after the status code.
            val message = "OpenCode request failed (HTTP $code)" + (detail?.let { ": $it" } ?: "")
            return OpenCodeApiException(statusCode = code, message = message)
        }
    }
}

