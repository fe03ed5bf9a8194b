package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.longOrNull

const val ARCHIVED_METADATA_KEY = "andcode.archivedAt"

/**
 * Shared by interrupted idle events and `aborted` errors so both read as the same abort.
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
    // A null form, non-object entries and entries without a key contribute no wanted keys, so the
    // result is then null.
    val wanted =
        (form ?: emptyList()).mapNotNull { (it as? JsonObject)?.textOf("key") }.toSet()
    val nonBlank =
        result
            .filterKeys { it in wanted }
            .filterValues { it.isNotBlank() }
    // Null rather than an empty object when nothing is left to send.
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
    // The first option whose label or value matches wins; unmatched text is sent unchanged.
    fun optionValue(submitted: String): String =
        field.options.firstOrNull { it.label == submitted || it.value == submitted }?.value ?: submitted

    // Callers must pass at least one value; an empty list throws NoSuchElementException.
    val value = values.first()
    return when (field.type) {
        "number" -> {
            // Surrounding whitespace is ignored, so " 3.5 " parses to 3.5.
            val number =
                value.trim().toDoubleOrNull()
                    ?: throw IllegalArgumentException("Expected a number for ${field.key}")
            JsonPrimitive(number)
        }
        "boolean" -> JsonPrimitive(value.equals("yes", ignoreCase = true) || value.equals("true", ignoreCase = true))
        "multiselect" -> JsonArray(values.map { submitted -> JsonPrimitive(optionValue(submitted)) })
        "integer" -> {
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
    val fields = authFields(method, json)
    // Every method other than `oauth` is shown as `api`; [isSupportedAuthMethod] does the
    // filtering.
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
 * A form with any undecodable field yields no prompts here, while [representable] rejects the same
 * method.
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

private fun toPrompt(field: V2AuthField): ProviderAuthPrompt {
    // Any field with options becomes a select, whatever its declared type.
    val type = if (field.options.isNotEmpty()) "select" else "text"
    // Only the first clause is kept; [isRepresentable] admits at most one.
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
 * A member of another JSON type gives null rather than throwing.
 */
internal fun arrOf(
    obj: JsonObject,
    key: String,
): JsonArray? = obj[key] as? JsonArray

internal fun objOf(
    obj: JsonObject,
    key: String,
): JsonObject? = obj[key] as? JsonObject

private fun longOf(
    obj: JsonObject,
    key: String,
): Long? = (obj[key] as? JsonPrimitive)?.longOrNull

/**
 * JSON null gives null; numbers and booleans give their literal text.
 */
internal fun JsonObject.textOf(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

private fun toAssistantMessage(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
    timeObj: JsonObject?,
    json: Json,
): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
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
                            sessionID = sessionId,
                            messageID = messageId,
                            type = "text",
                            text = part.textOf("text"),
                        )
                }
                "reasoning" -> {
                    parts +=
                        OpenCodePart(
                            id = OpenCodeV2Ids.reasoningPartId(messageId, reasoning++),
                            sessionID = sessionId,
                            messageID = messageId,
                            type = "reasoning",
                            text = part.textOf("text"),
                        )
                }
                "tool" -> toToolPart(part, messageId, sessionId)?.let { parts += it }
                else -> Unit
            }
        }
    }
    // Missing creation time becomes 0 and completion stays null. A tokens object that fails to
    // decode becomes null instead of dropping the message.
    val info =
        OpenCodeMessageInfo(
            id = messageId,
            sessionID = sessionId,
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
                        providerID = it.textOf("providerID").orEmpty(),
                        modelID = it.textOf("id").orEmpty(),
                    )
                },
            tokens = objOf(obj, "tokens")?.let { runCatching { json.decodeFromJsonElement<OpenCodeSessionTokens>(it) }.getOrNull() },
            error = objOf(obj, "error")?.let { toMessageError(it) },
        )
    return OpenCodeMessage(info = info, parts = parts)
}

/** Renders a JSON value as the string [ProviderAuthWhen] carries; non-primitive values become empty. */
private fun toDisplayString(value: JsonElement?): String {
    // A JSON null also renders as empty.
    val primitive = value as? JsonPrimitive ?: return ""
    return primitive.contentOrNull ?: ""
}

/** Maps a v2 file change to an [OpenCodeFileChange]. */
internal fun toFileChange(change: V2FileChange): OpenCodeFileChange =
    OpenCodeFileChange(
        file = change.file,
        patch = change.patch,
        additions = change.additions,
        deletions = change.deletions,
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
    // `interrupted` ignores any error object; `failed` without one becomes UnknownError.
    val error =
        when (obj.textOf("outcome")) {
            "interrupted" -> OpenCodeMessageError(ABORT_ERROR_NAME)
            "failed" -> objOf(obj, "error")?.let { toMessageError(it) } ?: OpenCodeMessageError("UnknownError")
            else -> return null
        }
    return OpenCodeMessage(
        info =
            OpenCodeMessageInfo(
                id = messageId,
                sessionID = sessionId,
                role = "assistant",
                time = OpenCodeTime(created = created),
                error = error,
            ),
    )
}

/** An `aborted` error takes the abort error name; a message, if any, is kept under `message`. */
private fun toMessageError(obj: JsonObject): OpenCodeMessageError {
    val rawType = obj.textOf("type")
    // Other types pass through unchanged; a missing type leaves the name null.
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
    // Entries without an id are dropped before their type is examined.
    val messageId = obj.textOf("id") ?: return emptyList()
    val timeObj = objOf(obj, "time")
    val created = timeObj?.let { longOf(it, "created") } ?: 0L
    return when (obj.textOf("type")) {
        "idle" -> listOfNotNull(toIdleMessage(obj, messageId, sessionId, created))
        "user" -> listOf(toUserMessage(obj, messageId, sessionId, created))
        "shell" -> listOf(toShellMessage(obj, messageId, sessionId, created))
        "assistant" -> listOf(toAssistantMessage(obj, messageId, sessionId, timeObj, json))
        else -> emptyList()
    }
}

internal fun toSession(info: V2SessionInfo): OpenCodeSession {
    // The archive time falls back to the metadata entry when the session time has none.
    val archivedFromMetadata = (info.metadata?.get(ARCHIVED_METADATA_KEY) as? JsonPrimitive)?.longOrNull
    return OpenCodeSession(
        id = info.id,
        slug = info.slug,
        projectID = info.projectID,
        parentID = info.parentID,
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
    val status = obj.textOf("status")
    val exitStatus = longOf(obj, "exit")
    // A nonzero exit is an error even when the status says "exited".
    val mappedStatus =
        when {
            status == "running" -> "running"
            // A missing exit code counts as success, so `exited` with no `exit` completes; `exit`
            // 2 turns the same status into an error.
            status == "exited" && (exitStatus == null || exitStatus == 0L) -> "completed"
            else -> "error"
        }
    val state =
        buildMap<String, JsonElement> {
            put("status", JsonPrimitive(mappedStatus))
            obj.textOf("command")?.let { put("input", JsonObject(mapOf("command" to JsonPrimitive(it)))) }
            objOf(obj, "output")?.textOf("output")?.let { put("output", JsonPrimitive(it)) }
            if (mappedStatus == "error") {
                // The message quotes the raw status, so a nonzero exit reads "Shell command ended
                // with status exited".
                put("error", JsonPrimitive("Shell command ended with status ${status ?: "unknown"}"))
            }
        }
    // Part id and callID both fall back to the message id when `shellID` is absent, so each
    // message still has one stable tool part.
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionID = sessionId, role = "assistant", time = OpenCodeTime(created = created)),
        parts =
            listOf(
                OpenCodePart(
                    id = obj.textOf("shellID") ?: messageId,
                    sessionID = sessionId,
                    messageID = messageId,
                    type = "tool",
                    callID = obj.textOf("shellID") ?: messageId,
                    tool = "shell",
                    state = state,
                ),
            ),
    )
}

private fun toToolPart(
    obj: JsonObject,
    messageId: String,
    sessionId: String,
): OpenCodePart? {
    val callId = obj.textOf("id") ?: return null
    // A missing state becomes an empty object, so the tool reports `pending` with no other fields.
    val toolState = objOf(obj, "state") ?: JsonObject(emptyMap())
    val outputText =
        arrOf(toolState, "content")?.mapNotNull { element ->
            (element as? JsonObject)?.takeIf { it.textOf("type") == "text" }?.textOf("text")
        }?.joinToString(separator = "")
    val errorText =
        when (val error = toolState["error"]) {
            is JsonObject -> error.textOf("message")
            is JsonPrimitive -> error.contentOrNull
            else -> null
        }
    val state =
        buildMap<String, JsonElement> {
            put("status", JsonPrimitive(mapToolStatus(toolState.textOf("status"))))
            toolState["input"]?.let { put("input", it) }
            // Only `text` blocks are joined, with no separator: ["a", "b"] gives "ab". An empty
            // result is left out rather than sent as "".
            outputText?.takeIf { it.isNotEmpty() }?.let { put("output", JsonPrimitive(it)) }
            errorText?.let { put("error", JsonPrimitive(it)) }
            toolState["metadata"]?.let { put("metadata", it) }
            toolState.textOf("title")?.let { put("title", JsonPrimitive(it)) }
        }
    return OpenCodePart(
        id = callId,
        sessionID = sessionId,
        messageID = messageId,
        type = "tool",
        callID = callId,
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
    // User text always takes index 0, and empty text adds no part.
    obj.textOf("text")?.takeIf { it.isNotEmpty() }?.let { text ->
        parts +=
            OpenCodePart(
                id = OpenCodeV2Ids.textPartId(messageId, 0),
                sessionID = sessionId,
                messageID = messageId,
                type = "text",
                text = text,
            )
    }
    // The index comes from the raw array, so a skipped non-object entry leaves a gap in the file
    // part ids.
    arrOf(obj, "files")?.forEachIndexed { index, element ->
        val file = element as? JsonObject ?: return@forEachIndexed
        val mime = file.textOf("mime") ?: "application/octet-stream"
        val url =
            when {
                // Inline `data` wins over `source.uri`; with neither, the part has a null url.
                file.textOf("data") != null -> "data:$mime;base64,${file.textOf("data")}"
                else -> objOf(file, "source")?.textOf("uri")
            }
        parts +=
            OpenCodePart(
                id = "$messageId-file-$index",
                sessionID = sessionId,
                messageID = messageId,
                type = "file",
                filename = file.textOf("name"),
                mime = mime,
                url = url,
            )
    }
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionID = sessionId, role = "user", time = OpenCodeTime(created = created)),
        parts = parts,
    )
}

/** Maps a v2 model to an [OpenCodeModel]; variants without settings get an empty object. */
internal fun toOpenCodeModel(model: V2Model): OpenCodeModel =
    OpenCodeModel(
        id = model.id,
        providerID = model.providerID,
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
        sessionID = request.sessionId,
        permission = request.action,
        patterns = request.resources,
    )
