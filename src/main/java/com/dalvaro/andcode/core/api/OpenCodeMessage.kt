package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** One message of a session with its parts, as `GET session/{id}/message` returns it. */
@Serializable
data class OpenCodeMessage(
    val info: OpenCodeMessageInfo,
    val parts: List<OpenCodePart> = emptyList(),
)

/** Message header. The server's `sessionID` key fills [sessionId]. */
@Serializable
data class OpenCodeMessageInfo(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val role: String,
    val time: OpenCodeTime = OpenCodeTime(),
    val agent: String? = null,
    /** An answer's turn: the user message it answers. */
    @SerialName("parentID") val parentId: String? = null,
    val model: OpenCodeModelReference? = null,
    val tokens: OpenCodeSessionTokens? = null,
    val error: OpenCodeMessageError? = null,
)

@Serializable
data class OpenCodeModelReference(
    @SerialName("providerID") val providerId: String,
    @SerialName("modelID") val modelId: String,
)

/** `{name, data:{message}}`; aborts carry one of [AbortErrorNames]. */
@Serializable
data class OpenCodeMessageError(
    val name: String? = null,
    val data: Map<String, JsonElement>? = null,
) {
    val message: String? get() = (data?.get("message") as? JsonPrimitive)?.contentOrNull

    val isAbort: Boolean get() = name in AbortErrorNames
}

/**
 * One part of a message: text, reasoning, tool, file or patch. A tool part keeps its state as raw
 * JSON (status, input, output, title, error, metadata); a patch names its [files] at the top level.
 */
@Serializable
data class OpenCodePart(
    val id: String? = null,
    @SerialName("sessionID") val sessionId: String? = null,
    @SerialName("messageID") val messageId: String? = null,
    val type: String,
    val text: String? = null,
    @SerialName("callID") val callId: String? = null,
    val tool: String? = null,
    val state: Map<String, JsonElement>? = null,
    val filename: String? = null,
    val mime: String? = null,
    val url: String? = null,
    val files: JsonElement? = null,
    /** Text the server added to a prompt (an attached file's read and its contents), not what the user wrote. */
    val synthetic: Boolean = false,
)
