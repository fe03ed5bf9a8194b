/*
 * Adapts the OpenCode 2.x HTTP API to the app's OpenCodeApi contract. Top-level functions turn v2
 * JSON (session entries, tool, shell and idle records, integration forms, files, models) into the
 * app's message, part, session and auth models. The client builds authenticated requests against
 * the profile's base URL, runs them on the IO dispatcher, hands bodies to parsers and maps the
 * results with those functions. Stream frames and the tool calls of loaded messages go through one
 * event translator, locked by synchronizing on it. A form registry keeps pending forms between
 * listing and answering, and OAuth sign-in runs as authorizeProvider followed by
 * completeProviderOAuth.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.core.api.abortSession as interruptSession
import com.dalvaro.andcode.core.api.health as infoHealth
import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * archiveSession writes the archive timestamp under this metadata key, and toSession reads it back
 * when the session's own time carries no archive value.
 */
const val ARCHIVED_METADATA_KEY = "andcode.archivedAt"

/**
 * Both an interrupted idle outcome and an "aborted" message error use this name, so consumers see
 * the two cases as the same abort.
 */
private const val ABORT_ERROR_NAME = "MessageAbortedError"

/**
 * Builds the answer object from the form's field keys: only answers whose key appears in the form
 * are kept, blank answers are omitted, and every value is sent as a string. Returns null when no
 * answer remains.
 */
internal fun answerFor(
    form: List<JsonElement>?,
    result: Map<String, String>,
): JsonObject? {
    // Keys come only from form elements that are JSON objects with a primitive "key"; other
    // elements are ignored. Example: form keys region and org, result {region:"eu", org:" ",
    // extra:"x"}: extra is dropped because the form lacks it, org is dropped as blank, and
    // {"region":"eu"} is returned.
    val wanted =
        (form ?: emptyList()).mapNotNull { (it as? JsonObject)?.textOf("key") }.toSet()
    val nonBlank =
        result
            .filterKeys { it in wanted }
            .filterValues { it.isNotBlank() }
    // Returning null lets callers leave out the "answer" member entirely instead of sending an
    // empty object.
    if (nonBlank.isEmpty()) return null
    return JsonObject(
        nonBlank.mapValues { (_, value) -> JsonPrimitive(value) },
    )
}

/**
 * Converts the submitted values to the JSON shape of the field's type. Numeric fields throw when
 * the value does not parse; option labels resolve to their option values.
 */
internal fun answerValue(
    field: V2FormField,
    values: List<String>,
): JsonElement {
    // Matching on either label or value lets a UI that shows labels still submit the server's
    // value. A string that matches no option passes through unchanged.
    fun optionValue(submitted: String): String =
        field.options.firstOrNull { it.label == submitted || it.value == submitted }?.value ?: submitted

    // Single-value types read only the first entry, and an empty list throws here. answerQuestion
    // drops empty answers before calling.
    val value = values.first()
    // Booleans are true only for "yes" or "true" in any case, so "1" or "on" become false.
    // Multiselect keeps every submitted value, each resolved through optionValue. Any other type
    // is sent as one resolved string.
    return when (field.type) {
        "number" -> {
            // Whitespace is trimmed before parsing, so " 2.5 " becomes 2.5, while "abc" raises an
            // error naming the field key.
            val number =
                value.trim().toDoubleOrNull()
                    ?: throw IllegalArgumentException("Expected a number for ${field.key}")
            JsonPrimitive(number)
        }
        "boolean" -> JsonPrimitive(value.equals("yes", ignoreCase = true) || value.equals("true", ignoreCase = true))
        "multiselect" -> JsonArray(values.map { submitted -> JsonPrimitive(optionValue(submitted)) })
        "integer" -> {
            // Parsing as a Long rejects decimals, so "3.0" throws instead of being truncated to 3.
            val number =
                value.trim().toLongOrNull()
                    ?: throw IllegalArgumentException("Expected an integer for ${field.key}")
            JsonPrimitive(number)
        }
        else -> JsonPrimitive(optionValue(value))
    }
}

/** Maps an integration method to a [ProviderAuthMethod]; every non-OAuth method is presented as `api`. */
internal fun toAuthMethod(
    method: V2IntegrationMethod,
    json: Json,
): ProviderAuthMethod {
    // Both branches build prompts from the same decoded fields. A form that fails to decode yields
    // no prompts, because authFields falls back to an empty list.
    val fields = authFields(method, json)
    // Only the label default differs between the branches: "OAuth" for OAuth methods and "API key"
    // for every other type.
    return if (method.type == "oauth") {
        ProviderAuthMethod(
            type = "oauth",
            label = method.label ?: "OAuth",
            prompts = fields.map(::toPrompt),
        )
    } else {
        ProviderAuthMethod(
            type = "api",
            label = method.label ?: "API key",
            prompts = fields.map(::toPrompt),
        )
    }
}

/**
 * A method is representable only when every field of its form decodes and every decoded field
 * is [isRepresentable]; a form-less method counts as representable.
 */
internal fun representable(
    method: V2IntegrationMethod,
    json: Json,
): Boolean = authFieldsOrNull(method, json)?.all(::isRepresentable) == true

/**
 * The all-or-nothing decode becomes an empty list here. representable keeps null distinct: null
 * compares unequal to true and gives false, while an empty form gives true because all() holds on
 * an empty list.
 */
private fun authFields(
    method: V2IntegrationMethod,
    json: Json,
): List<V2AuthField> = authFieldsOrNull(method, json).orEmpty()

/** Decodes every form field; null when any of them fails to decode. */
private fun authFieldsOrNull(
    method: V2IntegrationMethod,
    json: Json,
): List<V2AuthField>? =
    method.form.orEmpty()
        .map { element ->
            runCatching { json.decodeFromJsonElement<V2AuthField>(element) }
                .getOrNull()
        }
        .takeIf { decoded -> decoded.all { it != null } }
        ?.filterNotNull()

/**
 * Fields the credential form can represent: a visible plain string field with at most one
 * `eq` predicate that carries a value.
 */
private fun isRepresentable(field: V2AuthField): Boolean =
    field.type == "string" &&
        field.hidden != true &&
        field.`when`.size <= 1 &&
        field.`when`.all { it.op == "eq" && it.value != null }

/** Only key and OAuth integration methods are supported. */
internal fun isSupportedAuthMethod(method: V2IntegrationMethod): Boolean =
    method.type == "key" || method.type == "oauth"

/**
 * Any field with options becomes a select prompt whatever its declared type. Only the first
 * when-predicate is carried over, which isRepresentable already caps at one. The label prefers
 * description, then title, then the key.
 */
private fun toPrompt(field: V2AuthField): ProviderAuthPrompt {
    val type = if (field.options.isNotEmpty()) "select" else "text"
    val whenClause = field.`when`.firstOrNull()
    return ProviderAuthPrompt(
        type = type,
        key = field.key,
        label = field.description ?: field.title ?: field.key,
        placeholder = field.placeholder,
        options =
            field.options.map {
                ProviderAuthOption(
                    label = it.label ?: it.value,
                    value = it.value,
                    hint = it.description,
                )
            },
        `when` =
            whenClause?.let {
                ProviderAuthWhen(
                    key = it.key,
                    op = it.op,
                    value = toDisplayString(it.value),
                )
            },
    )
}

/** Maps a missing or `streaming` tool status to `pending`. */
private fun mapToolStatus(status: String?): String = if (status == null || status == "streaming") "pending" else status

/**
 * These accessors return null rather than throwing when a member is missing or has another JSON
 * shape, so the converters below treat malformed members as absent.
 */
internal fun arrOf(
    obj: JsonObject,
    key: String,
): JsonArray? = obj[key] as? JsonArray

internal fun objOf(
    obj: JsonObject,
    key: String,
): JsonObject? = obj[key] as? JsonObject

/**
 * longOrNull yields null for quoted text that is not an integer and for fractional numbers.
 */
private fun longOf(
    obj: JsonObject,
    key: String,
): Long? = (obj[key] as? JsonPrimitive)?.longOrNull

/**
 * contentOrNull gives null for JSON null, while numbers and booleans come back as their text.
 */
internal fun JsonObject.textOf(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/**
 * Builds one assistant message from a v2 assistant entry. Content items become text, reasoning or
 * tool parts in their listed order, and items of other types are skipped.
 */
private fun toAssistantMessage(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
    timeObj: JsonObject?,
    json: Json,
): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
    // Text and reasoning keep separate counters so part ids are numbered per kind. Content [text,
    // reasoning, text] produces text ids with indexes 0 and 1 and a reasoning id with index 0,
    // each built by OpenCodeV2Ids.
    arrOf(obj, "content")?.let { content ->
        var text = 0
        var reasoning = 0
        content.forEach { element ->
            val part = element as? JsonObject ?: return@forEach
            when (part.textOf("type")) {
                "text" -> {
                    parts +=
                        OpenCodePart(
                            id = OpenCodeV2Ids.textPartId(messageId, text++),
                            sessionId = sessionId,
                            messageId = messageId,
                            type = "text",
                            text = part.textOf("text"),
                        )
                }
                "reasoning" -> {
                    parts +=
                        OpenCodePart(
                            id = OpenCodeV2Ids.reasoningPartId(messageId, reasoning++),
                            sessionId = sessionId,
                            messageId = messageId,
                            type = "reasoning",
                            text = part.textOf("text"),
                        )
                }
                "tool" -> toToolPart(part, messageId, sessionId)?.let { parts += it }
                else -> Unit
            }
        }
    }
    // A missing creation time becomes 0 while completion stays null. Tokens that fail to decode
    // are dropped instead of failing the whole message, and the model reference uses empty strings
    // for a missing providerID or id.
    val info =
        OpenCodeMessageInfo(
            id = messageId,
            sessionId = sessionId,
            role = "assistant",
            time =
                OpenCodeTime(
                    created = timeObj?.let { longOf(it, "created") } ?: 0L,
                    completed = timeObj?.let { longOf(it, "completed") },
                ),
            agent = obj.textOf("agent"),
            model =
                objOf(obj, "model")?.let {
                    OpenCodeModelReference(
                        providerId = it.textOf("providerID").orEmpty(),
                        modelId = it.textOf("id").orEmpty(),
                    )
                },
            tokens = objOf(obj, "tokens")?.let { runCatching { json.decodeFromJsonElement<OpenCodeSessionTokens>(it) }.getOrNull() },
            error = objOf(obj, "error")?.let { toMessageError(it) },
        )
    return OpenCodeMessage(info = info, parts = parts)
}

/** Renders a JSON value as the string [ProviderAuthWhen] carries; non-primitive values become empty. */
private fun toDisplayString(value: JsonElement?): String {
    // A numeric 3 becomes "3", and JSON null, an object or an array becomes "".
    val primitive = value as? JsonPrimitive ?: return ""
    return primitive.contentOrNull ?: ""
}

/** Maps a v2 file change to an [OpenCodeFileChange]. */
internal fun toFileChange(change: V2FileChange): OpenCodeFileChange =
    OpenCodeFileChange(
        path = change.file,
        patch = change.patch,
        additions = change.additions.toInt(),
        deletions = change.deletions.toInt(),
        status = change.status,
    )

/**
 * An idle event becomes a message only for the `failed` and `interrupted` outcomes, carrying the
 * matching error; any other outcome yields null.
 */
private fun toIdleMessage(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
    created: Long,
): OpenCodeMessage? {
    // The return inside the when leaves the function for every other outcome. A failed outcome
    // without an error object still gets "UnknownError" so the failure stays visible.
    val error =
        when (obj.textOf("outcome")) {
            "interrupted" -> OpenCodeMessageError(ABORT_ERROR_NAME)
            "failed" -> objOf(obj, "error")?.let { toMessageError(it) } ?: OpenCodeMessageError("UnknownError")
            else -> return null
        }
    // The message has no parts; only its error carries meaning for the UI.
    return OpenCodeMessage(
        info =
            OpenCodeMessageInfo(
                id = messageId,
                sessionId = sessionId,
                role = "assistant",
                time = OpenCodeTime(created = created),
                error = error,
            ),
    )
}

/** An `aborted` error takes the abort error name; a message, if any, is kept under `message`. */
private fun toMessageError(obj: JsonObject): OpenCodeMessageError {
    // A missing type yields a null error name. Only "aborted" is renamed; any other type passes
    // through as is.
    val rawType = obj.textOf("type")
    val type = if (rawType == "aborted") ABORT_ERROR_NAME else rawType
    return OpenCodeMessageError(
        name = type,
        data = obj.textOf("message")?.let { mapOf("message" to JsonPrimitive(it)) },
    )
}

/** Converts one v2 session entry to messages by its `type`; entries without an id or of another type yield none. */
internal fun toMessages(
    obj: JsonObject,
    sessionId: String,
    json: Json,
): List<OpenCodeMessage> {
    // Entries without an id are dropped, because every message and part id is derived from it.
    val messageId = obj.textOf("id") ?: return emptyList()
    val timeObj = objOf(obj, "time")
    // A missing time object or creation time gives 0.
    val created = timeObj?.let { longOf(it, "created") } ?: 0L
    // Each recognized type yields exactly one message, except idle entries, which yield none
    // unless they failed or were interrupted.
    return when (obj.textOf("type")) {
        "idle" -> listOfNotNull(toIdleMessage(obj, messageId, sessionId, created))
        "user" -> listOf(toUserMessage(obj, messageId, sessionId, created))
        "shell" -> listOf(toShellMessage(obj, messageId, sessionId, created))
        "assistant" -> listOf(toAssistantMessage(obj, messageId, sessionId, timeObj, json))
        else -> emptyList()
    }
}

/**
 * The metadata value counts only when it is a JSON primitive readable as a Long. A null title
 * becomes an empty string, and the directory comes from the session's location.
 */
internal fun toSession(info: V2SessionInfo): OpenCodeSession {
    // The archive time falls back to the metadata entry when the session time has none.
    val archivedFromMetadata = (info.metadata?.get(ARCHIVED_METADATA_KEY) as? JsonPrimitive)?.longOrNull
    return OpenCodeSession(
        id = info.id,
        slug = info.slug,
        projectId = info.projectID,
        parentId = info.parentID,
        directory = info.location?.directory,
        title = info.title ?: "",
        version = info.version,
        time = info.time.copy(archived = info.time.archived ?: archivedFromMetadata),
        tokens = info.tokens,
    )
}

/**
 * v2 shell messages collapse to a single `shell` tool part: running stays running, an `exited`
 * status without a nonzero exit code completes, anything else is an error.
 */
private fun toShellMessage(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
    created: Long,
): OpenCodeMessage {
    // A missing status falls through to the error branch below.
    val status = obj.textOf("status")
    val exitStatus = longOf(obj, "exit")
    // A nonzero exit is an error even when the status says "exited".
    val mappedStatus =
        when {
            status == "running" -> "running"
            // Example: status exited with exit 0 or no exit gives completed; exited with exit 2
            // gives error; a missing status or one such as "killed" gives error.
            status == "exited" && (exitStatus == null || exitStatus == 0L) -> "completed"
            else -> "error"
        }
    // The state uses the same keys toToolPart builds, so shell runs render like tool calls, with
    // the command under input.command and the output text under output.
    val state =
        buildMap<String, JsonElement> {
            put("status", JsonPrimitive(mappedStatus))
            obj.textOf("command")?.let { put("input", JsonObject(mapOf("command" to JsonPrimitive(it)))) }
            objOf(obj, "output")?.textOf("output")?.let { put("output", JsonPrimitive(it)) }
            if (mappedStatus == "error") {
                // A missing status is reported as "unknown" in the error text.
                put("error", JsonPrimitive("Shell command ended with status ${status ?: "unknown"}"))
            }
        }
    // The part id and call id both use shellID, falling back to the message id when it is missing.
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "assistant", time = OpenCodeTime(created = created)),
        parts =
            listOf(
                OpenCodePart(
                    id = obj.textOf("shellID") ?: messageId,
                    sessionId = sessionId,
                    messageId = messageId,
                    type = "tool",
                    callId = obj.textOf("shellID") ?: messageId,
                    tool = "shell",
                    state = state,
                ),
            ),
    )
}

/**
 * Tool items without an id produce no part.
 */
private fun toToolPart(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
): OpenCodePart? {
    val callId = obj.textOf("id") ?: return null
    // A missing state is read as an empty object, so the status maps to pending and no other keys
    // are set.
    val toolState = objOf(obj, "state") ?: JsonObject(emptyMap())
    // Only text items of the state's content are kept and joined with no separator, so items "a"
    // and "b" give "ab". An empty result adds no output key.
    val outputText =
        arrOf(toolState, "content")?.mapNotNull { element ->
            (element as? JsonObject)?.takeIf { it.textOf("type") == "text" }?.textOf("text")
        }?.joinToString(separator = "")
    // The error may be an object whose message is used, or a bare string.
    val errorText =
        when (val error = toolState["error"]) {
            is JsonObject -> error.textOf("message")
            is JsonPrimitive -> error.contentOrNull
            else -> null
        }
    val state =
        buildMap<String, JsonElement> {
            // Missing or streaming statuses are reported as pending; all others pass through.
            put("status", JsonPrimitive(mapToolStatus(toolState.textOf("status"))))
            toolState["input"]?.let { put("input", it) }
            outputText?.takeIf { it.isNotEmpty() }?.let { put("output", JsonPrimitive(it)) }
            errorText?.let { put("error", JsonPrimitive(it)) }
            toolState["metadata"]?.let { put("metadata", it) }
            toolState.textOf("title")?.let { put("title", JsonPrimitive(it)) }
        }
    return OpenCodePart(
        id = callId,
        sessionId = sessionId,
        messageId = messageId,
        type = "tool",
        callId = callId,
        tool = obj.textOf("name"),
        state = state,
    )
}

private fun toUserMessage(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
    created: Long,
): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
    // Empty text produces no part. The text part always takes index 0, since a user entry has at
    // most one.
    obj.textOf("text")?.takeIf { it.isNotEmpty() }?.let { text ->
        parts +=
            OpenCodePart(
                id = OpenCodeV2Ids.textPartId(messageId, 0),
                sessionId = sessionId,
                messageId = messageId,
                type = "text",
                text = text,
            )
    }
    // File part ids use the position in the files array, counting skipped non-object elements, so
    // ids stay tied to the server's array positions.
    arrOf(obj, "files")?.forEachIndexed { index, element ->
        val file = element as? JsonObject ?: return@forEachIndexed
        // A missing mime defaults to application/octet-stream, which also appears in any data URL
        // built below.
        val mime = file.textOf("mime") ?: "application/octet-stream"
        val url =
            when {
                // Inline data becomes a data URL: mime image/png and data "AAA" give
                // "data:image/png;base64,AAA". Without data the source URI is used, and with
                // neither the url is null.
                file.textOf("data") != null -> "data:$mime;base64,${file.textOf("data")}"
                else -> objOf(file, "source")?.textOf("uri")
            }
        parts +=
            OpenCodePart(
                id = "$messageId-file-$index",
                sessionId = sessionId,
                messageId = messageId,
                type = "file",
                filename = file.textOf("name"),
                mime = mime,
                url = url,
            )
    }
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "user", time = OpenCodeTime(created = created)),
        parts = parts,
    )
}

/** Maps a v2 model to an [OpenCodeModel]; variants without settings get an empty object. */
internal fun toOpenCodeModel(model: V2Model): OpenCodeModel =
    OpenCodeModel(
        id = model.id,
        providerId = model.providerID,
        name = model.name ?: model.id,
        status = model.status,
        limit = model.limit,
        variants = model.variants.associate { it.id to (it.settings ?: JsonObject(emptyMap())) },
    )

/** Returns the `data` member of an object, or the element itself when there is none. */
fun unwrapData(element: JsonElement): JsonElement = (element as? JsonObject)?.get("data") ?: element

/** Maps a v2 permission request to a [PermissionRequest]. */
internal fun toPermissionRequest(request: V2PermissionRequest): PermissionRequest =
    PermissionRequest(
        id = request.id,
        sessionId = request.sessionId,
        permission = request.action,
        patterns = request.resources,
    )

/**
 * Client of the OpenCode 2.x API, where every route is under `api/` and answers `{data: …}`.
 * Requests carry Basic auth for the user "opencode" when the profile has a password. Event frames
 * go through one [OpenCodeV2EventTranslator], which also learns the tool calls of loaded messages.
 */
class OpenCodeV2ApiClient(
    private val profile: ConnectionProfile,
    val httpClient: OkHttpClient = OpenCodeApiClient.defaultHttpClient(profile),
    val json: Json = OpenCodeApiClient.defaultJson,
) : OpenCodeApi {
    // The lazy value makes an invalid base URL throw on the first request rather than at
    // construction.
    private val baseUrl by lazy { parseBaseUrl(profile.baseUrl).getOrThrow() }
    // The translator gets the same registry the client uses for pendingForms, form lookups and
    // forget.
    private val formRegistry = OpenCodeV2FormRegistry()
    private val translator = OpenCodeV2EventTranslator(json, formRegistry)

    /** OAuth attempt ids by provider, from authorizeProvider until the sign-in completes. */
    private val oauthAttempts = ConcurrentHashMap<String, String>()

    // Paths are resolved with HttpUrl.resolve, so a base ending in a slash keeps its path prefix.
    // Query pairs with a null value are skipped, which is how optional parameters such as the
    // location are left out.
    fun requestBuilder(path: String, queryParameters: List<Pair<String, String?>> = emptyList()): Request.Builder {
        val url = baseUrl.resolve(path)?.newBuilder() ?: throw IllegalArgumentException("Invalid OpenCode API path")
        queryParameters.forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value) }
        return Request.Builder()
            .url(url.build())
            .header("Accept", "application/json")
            .apply { OpenCodeApiClient.authorization(profile, "opencode")?.let { header("Authorization", it) } }
    }

    /** Runs the request on the IO dispatcher and parses the body of a 2xx response. */
    suspend fun <T> execute(request: Request, httpClient: OkHttpClient = this.httpClient, parser: (String) -> T): T =
        withContext(Dispatchers.IO) {
            // use closes the response. The body is read before the status check, so the API
            // exception can include the error text.
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw OpenCodeApiClient.apiException(response.code, body)
                parser(body)
            }
        }

    // This overload always uses the client's own OkHttpClient.
    suspend fun <T> execute(request: Request, parse: (String) -> T): T = execute(request, httpClient, parser = parse)

    fun jsonBody(body: JsonElement): RequestBody = body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE)

    fun encodePath(segment: String): String = OpenCodeApiClient.encodePathSegment(segment)

    // Exposes the JsonObject extension as a member for code that holds the client.
    fun textOf(obj: JsonObject, key: String): String? = obj.textOf(key)

    // Calling health here would hit this override itself, because members win over extensions. The
    // aliased import reaches the extension function instead.
    override suspend fun health(): OpenCodeHealth = infoHealth()

    // Opens the server-sent event stream and emits translated events until the stream ends or the
    // collector stops.
    override fun events(): Flow<OpenCodeEvent> = channelFlow {
        // A read timeout of 0 disables it on a derived client, so quiet periods between events do
        // not end the stream.
        val call = httpClient.newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
            .newCall(
                requestBuilder("api/event")
                    .header("Accept", "text/event-stream")
                    .header("Cache-Control", "no-cache")
                    .get()
                    .build(),
            )
        // Reading happens on the IO dispatcher because readEventStream blocks on the socket.
        val reader = launch(Dispatchers.IO) {
            try {
                // Translation runs under the translator's lock because messages() seeds it from
                // other coroutines. One frame may produce several events.
                readEventStream(call, this) { data ->
                    synchronized(translator) { translator.translate(data) }.forEach { emitEvent(this@channelFlow, it) }
                }
                // A normal end of the stream completes the flow.
                this@channelFlow.close()
            } catch (e: Exception) {
                // When the collector stops, cancelling the call makes the read throw. That
                // exception is not passed on; only failures of an uncancelled call close the flow
                // with an error.
                if (!call.isCanceled()) this@channelFlow.close(e)
            }
        }
        // awaitClose keeps the producer alive until the collector stops. Cancelling the call is
        // what unblocks the blocking read.
        awaitClose {
            call.cancel()
            reader.cancel()
        }
    }

    override suspend fun config(): JsonElement = execute(get("api/config"), parser = ConfigDataParser(this))

    // Config changes go to the experimental route as a PATCH, and the reply goes through the data
    // parser.
    override suspend fun updateConfig(patch: JsonObject): JsonElement =
        execute(requestBuilder("api/experimental/config").patch(jsonBody(patch)).build(), parser = GetDataParser(this))

    /** Providers with their enabled models; a provider with an activation counts as connected. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun providers(): ProviderCatalog {
        // The parser results are cast to the v2 lists; the suppression covers these casts.
        val providers = execute(get("api/provider"), parser = ProvidersParser(this)) as List<V2Provider>
        // Models come from a separate api/model request and are grouped by providerID. A model
        // whose enabled value is null counts as enabled.
        val models = providersModelsCall("api/model", emptyList()) as List<V2Model>
        return ProviderCatalog(
            providers = providers.map { provider ->
                OpenCodeProvider(
                    id = provider.id,
                    name = provider.name ?: provider.id,
                    models = models.filter { it.providerID == provider.id && it.enabled != false }
                        .associate { it.id to toOpenCodeModel(it) },
                )
            },
            connected = providers.filter { it.activation != null }.map { it.id },
        )
    }

    // Builds on providers(), so it makes the same two requests.
    override suspend fun configProviders(): List<ConfiguredProvider> {
        val catalog = providers()
        return catalog.providers.map { ConfiguredProvider(it.id, it.name, catalog.defaults[it.id], it.id in catalog.connected) }
    }

    // Each integration id maps to its supported, representable methods in filtered order.
    // authorizeProvider indexes into that same order.
    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> =
        integrations().associate { integration -> integration.id to authMethods(integration).map { toAuthMethod(it, json) } }

    /** Connects with the key method of the integration; [metadata] answers its form. */
    override suspend fun setProviderApiKey(providerId: String, key: String, metadata: Map<String, String>): Boolean {
        // Without a key method no answer is sent, and only the key is posted.
        val method = authMethods(integration(providerId)).firstOrNull { it.type == "key" }
        val body = buildJsonObject {
            put("key", key)
            answerFor(method?.form, metadata)?.let { put("answer", it) }
        }
        // The reply body is ignored; a non-2xx response throws from execute.
        execute(requestBuilder("api/integration/${encodePath(providerId)}/connect/key").post(jsonBody(body)).build()) { }
        return true
    }

    /** Deletes every credential of the integration; false when it had none. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun removeProviderAuth(providerId: String): Boolean {
        // All credentials are listed and filtered on this side by integration id.
        val credentials = execute(get("api/credential"), parser = RemoveProviderAuthParser(this)) as List<V2Credential>
        val matching = credentials.filter { it.integrationID == providerId }
        // Credentials are deleted one by one, and a failed delete throws before the rest are
        // tried.
        matching.forEach { credential ->
            execute(requestBuilder("api/credential/${encodePath(credential.id)}").delete().build()) { }
        }
        return matching.isNotEmpty()
    }

    /** [method] indexes the methods [providerAuthMethods] lists; only OAuth methods start here. */
    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization? {
        // The index refers to the list authMethods filters, so it matches providerAuthMethods only
        // while the integration's methods stay unchanged. An index out of range, or pointing at a
        // non-OAuth method, returns null.
        val oauth = authMethods(integration(providerId)).getOrNull(method)?.takeIf { it.type == "oauth" } ?: return null
        val body = buildJsonObject {
            oauth.id?.let { put("methodID", it) }
            answerFor(oauth.form, inputs)?.let { put("answer", it) }
        }
        val request = requestBuilder("api/integration/${encodePath(providerId)}/connect/oauth").post(jsonBody(body)).build()
        val attempt = execute(request, parser = AuthorizeProviderDataParser(this))
        // The map is keyed by provider, so a new authorization replaces any earlier attempt for
        // the same provider.
        oauthAttempts[providerId] = attempt.attemptID
        return ProviderAuthAuthorization(url = attempt.url, method = attempt.mode, instructions = attempt.instructions)
    }

    /**
     * With a code the attempt is completed with it. Without one (automatic sign-in) the attempt is
     * looked up and counts as done once its status says so.
     */
    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean {
        // Without a stored attempt no request is made and false is returned.
        val attempt = oauthAttempts[providerId] ?: return false
        val path = "api/integration/${encodePath(providerId)}/connect/oauth/${encodePath(attempt)}"
        if (!code.isNullOrBlank()) {
            // A blank code is treated like no code and goes to the status poll below.
            execute(requestBuilder("$path/complete").post(jsonBody(buildJsonObject { put("code", code) })).build()) { }
            oauthAttempts.remove(providerId)
            return true
        }
        // A reply that is not an object leaves the status null, which never counts as done.
        val state = execute(get(path), parser = GetDataParser(this)) as? JsonObject
        // The status is read from "status" or else "state". Example: "connected" finishes and
        // forgets the attempt, while "pending" keeps it for the next poll.
        val status = state?.let { it.textOf("status") ?: it.textOf("state") }
        val done = status in COMPLETED_OAUTH_STATUSES
        if (done) oauthAttempts.remove(providerId)
        return done
    }

    // A server's status comes from the status object's "status" or else its "type". The error is
    // read from the same object.
    override suspend fun mcpServers(): List<McpServer> =
        execute(get("api/mcp"), parser = McpServersDataParser(this)).map { server ->
            McpServer(
                name = server.name,
                status = server.status?.let { it.textOf("status") ?: it.textOf("type") },
                error = server.status?.textOf("error"),
            )
        }

    /** [server] is `{name, config}`; the reply is the server's state once listed. */
    override suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus> {
        // A nameless server is rejected before any request is made.
        val name = server.textOf("name") ?: throw IllegalArgumentException("MCP server needs a name")
        val body = buildJsonObject { server["config"]?.let { put("config", it) } }
        // Only the config is sent in the body; the name travels in the path.
        execute(requestBuilder("api/experimental/mcp/${encodePath(name)}").put(jsonBody(body)).build()) { }
        // The server list is fetched again to report state. A server missing from it gives an
        // empty map, and a missing status reads "unknown".
        val added = mcpServers().firstOrNull { it.name == name } ?: return emptyMap()
        return mapOf(name to McpAuthStatus(added.status ?: "unknown", added.error))
    }

    override suspend fun connectMcpServer(serverName: String): Boolean {
        // OkHttp's post needs a body, so an empty JSON object is sent.
        execute(requestBuilder("api/experimental/mcp/${encodePath(serverName)}/connect").post(jsonBody(JsonObject(emptyMap()))).build()) { }
        return true
    }

    override suspend fun disconnectMcpServer(serverName: String): Boolean {
        execute(requestBuilder("api/experimental/mcp/${encodePath(serverName)}/disconnect").post(jsonBody(JsonObject(emptyMap()))).build()) { }
        return true
    }

    /** V2 servers have no MCP sign-in: there is nothing to start. */
    override suspend fun mcpAuth(serverName: String): McpAuthStart? = null

    // These sign-in calls do nothing here and return fixed results.
    override suspend fun mcpAuthCallback(serverName: String, code: String?): McpAuthStatus? = null

    override suspend fun removeMcpAuth(serverName: String): Boolean = false

    override suspend fun agents(): List<OpenCodeAgent> =
        execute(get("api/agent"), parser = AgentsDataParser(this)).map {
            // The agent id serves as its name.
            OpenCodeAgent(name = it.id, description = it.description, mode = it.mode, hidden = it.hidden)
        }

    override suspend fun commands(): List<OpenCodeCommand> =
        execute(get("api/command"), parser = CommandsDataParser(this)).map { OpenCodeCommand(it.name, it.description) }

    // unwrapData lets the list decode whether or not the server wraps it in data.
    override suspend fun skills(): List<OpenCodeSkill> =
        execute(get("api/skill")) { body ->
            json.decodeFromJsonElement(ListSerializer(V2Skill.serializer()), unwrapData(json.parseToJsonElement(body)))
        }.map { OpenCodeSkill(name = it.id, description = it.description) }

    // Sessions are requested newest first across every page. A blank directory leaves the location
    // filter out.
    override suspend fun sessions(directory: String): List<OpenCodeSession> =
        pagedElements("api/session", listOf<Pair<String, String?>>("order" to "desc") + location(directory))
            .map { toSession(json.decodeFromJsonElement(V2SessionInfo.serializer(), it)) }

    override suspend fun session(sessionId: String): OpenCodeSession =
        toSession(execute(get("api/session/${encodePath(sessionId)}"), parser = RawSessionParser(this)) as V2SessionInfo)

    // The title is left out when null, and the location always carries the directory.
    override suspend fun createSession(directory: String, title: String?): OpenCodeSession {
        val body = buildJsonObject {
            if (title != null) put("title", title)
            putJsonObject("location") { put("directory", directory) }
        }
        return toSession(execute(requestBuilder("api/session").post(jsonBody(body)).build(), parser = CreateSessionDataParser(this)))
    }

    override suspend fun deleteSession(sessionId: String, directory: String): Boolean {
        execute(requestBuilder("api/session/${encodePath(sessionId)}").delete().build()) { }
        return true
    }

    // Renaming is a PATCH carrying only the title.
    override suspend fun renameSession(sessionId: String, title: String, directory: String?): OpenCodeSession =
        patchSession(sessionId, buildJsonObject { put("title", title) })

    /** Archives the session and also records the time under [ARCHIVED_METADATA_KEY]. */
    override suspend fun archiveSession(sessionId: String, directory: String): OpenCodeSession =
        patchSession(
            sessionId,
            buildJsonObject {
                // The archived flag and a wall-clock timestamp in milliseconds are sent together.
                // toSession can then report an archive time even when the server's time object has
                // none.
                put("archived", true)
                putJsonObject("metadata") { put(ARCHIVED_METADATA_KEY, System.currentTimeMillis()) }
            },
        )

    /** Loads every page of entries; tool calls still pending or running are taught to the event translator. */
    override suspend fun messages(sessionId: String): List<OpenCodeMessage> {
        // Page entries that are not JSON objects are skipped.
        val messages = pagedElements("api/session/${encodePath(sessionId)}/message", emptyList())
            .flatMap { entry -> (entry as? JsonObject)?.let { toMessages(it, sessionId, json) }.orEmpty() }
        // Only tool parts with a call id and tool name whose status is pending or running are
        // seeded, so later stream events for calls already in flight can be matched. The !!
        // operators rely on the filter above.
        messages.flatMap { it.parts }
            .filter { it.type == "tool" && it.callId != null && it.tool != null }
            .filter { (it.state?.get("status") as? JsonPrimitive)?.contentOrNull in setOf("pending", "running") }
            .forEach { part -> synchronized(translator) { translator.seedTool(part.callId!!, part.tool!!, part.state?.get("input")) } }
        return messages
    }

    /** Sends the text, the attachments as files (inline base64 or by URI), and model, agent and variant. */
    override suspend fun promptAsync(sessionId: String, request: PromptRequest) {
        // The text is always sent; files, model, agent and variant only when present.
        val body = buildJsonObject {
            put("text", request.text)
            if (request.attachments.isNotEmpty()) {
                put("files", buildJsonArray {
                    request.attachments.forEach { attachment ->
                        add(buildJsonObject {
                            put("name", attachment.filename)
                            put("mime", attachment.mime)
                            // A data URL's payload is the text after "base64,":
                            // "data:image/png;base64,AAA" gives "AAA". A data URL without that
                            // marker gives "", so it is sent as a source URI instead.
                            val base64 = attachment.url.takeIf { it.startsWith("data:") }?.substringAfter("base64,", "")
                            if (!base64.isNullOrEmpty()) put("data", base64) else putJsonObject("source") { put("uri", attachment.url) }
                        })
                    }
                })
            }
            // The model is sent only when both provider and model ids are set.
            if (request.providerId != null && request.modelId != null) {
                putJsonObject("model") {
                    put("providerID", request.providerId)
                    put("id", request.modelId)
                }
            }
            if (request.agentId != null) put("agent", request.agentId)
            if (request.variant != null) put("variant", request.variant)
        }
        execute(requestBuilder("api/session/${encodePath(sessionId)}/prompt").post(jsonBody(body)).build()) { }
    }

    /** [model] is "provider/model". */
    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        model: String?,
        agent: String?,
        variant: String?,
    ) {
        val body = buildJsonObject {
            put("name", command)
            put("arguments", arguments)
            // The split is at the first slash: "p/m/v" gives providerID "p" and id "m/v". A model
            // without a slash is left out.
            if (model != null && '/' in model) {
                putJsonObject("model") {
                    put("providerID", model.substringBefore('/'))
                    put("id", model.substringAfter('/'))
                }
            }
            if (agent != null) put("agent", agent)
            if (variant != null) put("variant", variant)
        }
        execute(requestBuilder("api/session/${encodePath(sessionId)}/command").post(jsonBody(body)).build()) { }
    }

    // The aliased extension is called because a plain abortSession call would resolve to this
    // member.
    override suspend fun abortSession(sessionId: String): Boolean = interruptSession(sessionId)

    override suspend fun summarizeSession(sessionId: String, providerID: String, modelID: String): Boolean =
        throw UnsupportedOperationException("OpenCode V2 servers do not summarize sessions")

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean =
        throw UnsupportedOperationException("OpenCode V2 servers do not delete messages")

    override suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean): Boolean {
        val path = "api/session/${encodePath(sessionId)}/permission/${encodePath(permissionId)}/reply"
        // The response string is sent as the decision value.
        execute(requestBuilder(path).post(jsonBody(buildJsonObject { put("decision", response) })).build()) { }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange> {
        // The from parameter is left out when messageId is null, which requests the diff without a
        // starting message.
        val request = get("api/session/${encodePath(sessionId)}/diff", listOf("from" to messageId))
        return (execute(request, parser = SessionDiffParser(this)) as List<V2FileChange>).map(::toFileChange)
    }

    /** The todo list is the input of the session's latest `todowrite` call. */
    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> {
        val todos = messages(sessionId).flatMap { it.parts }
            .lastOrNull { it.type == "tool" && it.tool == "todowrite" }
            ?.state?.get("input")?.let { it as? JsonObject }?.get("todos") ?: return emptyList()
        return json.decodeFromJsonElement(ListSerializer(OpenCodeTodo.serializer()), todos)
    }

    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo {
        // Only the current and default branch names are taken from the reply.
        val info = execute(get("api/vcs", location(directory))) { body ->
            json.decodeFromJsonElement(V2VcsInfo.serializer(), unwrapData(json.parseToJsonElement(body)))
        }
        return OpenCodeVcsInfo(branch = info.branch?.current, defaultBranch = info.branch?.defaultBranch)
    }

    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeFileChange> {
        // The context parameter is left out when contextLines is null.
        val query = location(directory) + ("mode" to mode) + ("context" to contextLines?.toString())
        return execute(get("api/vcs/diff", query), parser = FileStatusDataParser(this)).map(::toFileChange)
    }

    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileChange> =
        execute(get("api/vcs/status", location(directory)), parser = FileStatusDataParser(this)).map(::toFileChange)

    /** Answers the form field by field, in order; fields without an answer are left out. */
    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean {
        // The form comes from the registry first, then from a fresh pending list.
        val form = form(requestId, directory)
        // zip pairs fields and answers by position and drops whatever exceeds the shorter list.
        // Fields a, b, c with answers [["x"], []] give only {a: ...}.
        val answer = JsonObject(
            form.fields.zip(answers).filter { (_, values) -> values.isNotEmpty() }
                .associate { (field, values) -> field.key to answerValue(field, values) },
        )
        val path = "api/session/${encodePath(form.sessionId)}/form/${encodePath(form.id)}/reply"
        execute(requestBuilder(path).post(jsonBody(buildJsonObject { put("answer", answer) })).build()) { }
        // Forgetting the form makes later lookups of this id go back to the server.
        formRegistry.forget(form.id)
        return true
    }

    override suspend fun rejectQuestion(requestId: String, directory: String?): Boolean {
        val form = form(requestId, directory)
        // Rejecting is a DELETE of the form rather than a reply.
        execute(requestBuilder("api/session/${encodePath(form.sessionId)}/form/${encodePath(form.id)}").delete().build()) { }
        formRegistry.forget(form.id)
        return true
    }

    // Listing also stores each form in the registry through pendingForms.
    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> =
        pendingForms(directory).map { it.toQuestionRequest(directory) }

    @Suppress("UNCHECKED_CAST")
    override suspend fun projects(directory: String?): List<OpenCodeProject> =
        (execute(get("api/project", location(directory)), parser = ProjectsParser(this)) as List<V2Project>)
            .map { OpenCodeProject(id = it.id, worktree = it.canonical, name = it.name) }

    /** Without a project the location reads as the "global" project at the directory. */
    override suspend fun currentProject(directory: String?): OpenCodeProject {
        // When no project is found, its worktree falls back to the location's directory.
        val info = execute(get("api/location", location(directory)), parser = CurrentProjectDataParser(this))
        return OpenCodeProject(id = info.project?.id ?: "global", worktree = info.project?.canonical ?: info.directory)
    }

    // The name is the last path segment without a trailing slash: "src/app/" gives "app".
    override suspend fun files(path: String?, directory: String?): List<OpenCodeFileNode> =
        execute(get("api/fs/list", listOf("path" to path) + location(directory)), parser = FilesDataParser(this)).map { entry ->
            OpenCodeFileNode(name = entry.path.trimEnd('/').substringAfterLast('/'), path = entry.path, type = entry.type)
        }

    // The type and limit parameters are left out when null, and the reply is reduced to paths.
    override suspend fun findFiles(query: String, directory: String?, dirs: Boolean?, type: String?, limit: Int?): List<String> {
        val parameters = listOf("query" to query, "type" to type, "limit" to limit?.toString()) + location(directory)
        return execute(get("api/fs/find", parameters), parser = FindFilesDataParser(this)).map { it.path }
    }

    override suspend fun searchText(pattern: String, directory: String?): List<OpenCodeSearchMatch> =
        throw UnsupportedOperationException("OpenCode V2 servers do not search file contents")

    override suspend fun pathInfo(directory: String?): OpenCodePathInfo {
        // The worktree is null when the location has no project.
        val info = execute(get("api/location", location(directory)), parser = PathInfoParser(this)) as V2LocationInfo
        return OpenCodePathInfo(worktree = info.project?.canonical, directory = info.directory)
    }

    override suspend fun fileStatus(directory: String?): List<OpenCodeFileChange> = vcsStatus(directory)

    /** The file comes as plain text or as `{content, encoding?, type?}`; base64 content reads as binary. */
    override suspend fun fileContent(path: String, directory: String?): OpenCodeFileContent {
        // Leading slashes are dropped and each segment is encoded separately, so slashes stay path
        // separators.
        val encodedPath = path.trimStart('/').split('/').joinToString("/") { encodePath(it) }
        val data = execute(get("api/fs/read/$encodedPath", location(directory)), parser = GetDataParser(this))
        // A bare string reply is text content; any other non-object reply gives empty text.
        val obj = data as? JsonObject ?: return OpenCodeFileContent(type = "text", content = (data as? JsonPrimitive)?.contentOrNull.orEmpty())
        val encoding = obj.textOf("encoding")
        return OpenCodeFileContent(
            type = obj.textOf("type") ?: if (encoding == "base64") "binary" else "text",
            content = obj.textOf("content").orEmpty(),
            encoding = encoding,
        )
    }

    private fun get(path: String, query: List<Pair<String, String?>> = emptyList()): Request = requestBuilder(path, query).get().build()

    // A blank directory is treated like null, so the location parameter is left out.
    private fun location(directory: String?): List<Pair<String, String?>> =
        listOf("location[directory]" to directory?.takeIf { it.isNotBlank() })

    private suspend fun integrations(): List<V2Integration> = execute(get("api/integration"), parser = IntegrationsDataParser(this))

    // An unknown provider id throws instead of returning null.
    private suspend fun integration(providerId: String): V2Integration =
        integrations().firstOrNull { it.id == providerId } ?: throw IllegalArgumentException("Unknown provider $providerId")

    // Every caller uses this one filter, which keeps method indexes the same between
    // providerAuthMethods and authorizeProvider.
    private fun authMethods(integration: V2Integration): List<V2IntegrationMethod> =
        integration.methods.filter { isSupportedAuthMethod(it) && representable(it, json) }

    // Each listed form is stored in the registry so later answers can skip the lookup.
    @Suppress("UNCHECKED_CAST")
    private suspend fun pendingForms(directory: String?): List<V2Form> =
        (execute(get("api/form", location(directory)), parser = PendingFormsParser(this)) as List<V2Form>)
            .onEach(formRegistry::remember)

    // Throws when the form is neither stored nor still pending on the server.
    private suspend fun form(id: String, directory: String?): V2Form =
        formRegistry.get(id) ?: pendingForms(directory).firstOrNull { it.id == id }
            ?: throw IllegalStateException("OpenCode form $id is no longer pending")

    // Shared by rename and archive: both PATCH the session and map the returned session.
    private suspend fun patchSession(sessionId: String, body: JsonObject): OpenCodeSession =
        toSession(execute(requestBuilder("api/session/${encodePath(sessionId)}").patch(jsonBody(body)).build(), parser = RawSessionParser(this)) as V2SessionInfo)

    private companion object {
        // Status spellings taken to mean the OAuth sign-in finished.
        val COMPLETED_OAUTH_STATUSES = setOf("complete", "completed", "connected", "success")
    }
}
