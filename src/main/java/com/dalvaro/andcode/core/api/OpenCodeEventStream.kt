/*
 * Turns an HTTP server-sent event stream into OpenCodeEvent values. readEventStream handles the
 * framing: it gathers each event's data lines and passes the joined text on. The reader class runs
 * it on a call, gives each text to OpenCodeV1Events.parse and sends the results to a channel
 * producer through emitEvent. A frame that fails to parse or translate gives no event or an
 * Unknown event and does not end the stream. An error status or a transport failure closes the
 * channel with that error.
 */
package com.dalvaro.andcode.core.api

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import okhttp3.Call

/**
 * Reads a `text/event-stream` response line by line and hands each event's data (its `data:`
 * lines joined by newlines) to [onData]. Other fields and comments are skipped. Returns when the
 * server ends the stream; a non-2xx status throws [OpenCodeApiException].
 */
internal suspend fun readEventStream(call: Call, scope: CoroutineScope, onData: suspend (String) -> Unit) {
    // use closes the response, and with it the body's source, on every exit: the stream ending, a
    // status error, or a failure mid-read.
    call.execute().use { response ->
        if (!response.isSuccessful) {
            // The error body is read whole before the throw so apiException gets the server's
            // text; a missing body becomes an empty string.
            throw OpenCodeApiClient.apiException(response.code, response.body?.string().orEmpty())
        }
        val source = response.body?.source() ?: throw IOException("OpenCode event stream has no body")
        // hasData is tracked apart from the builder because an event with a bare "data:" line must
        // still be delivered, as an empty string.
        val data = StringBuilder()
        var hasData = false
        // The scope check only runs between lines; a read blocked in readUtf8Line ends when the
        // call is cancelled, which makes the read throw.
        while (scope.isActive) {
            // Null means the server closed the stream; the loop ends and an unterminated event is
            // flushed below.
            val line = source.readUtf8Line() ?: break
            when {
                // A blank line ends an event; blank lines with no data before them, as after a
                // comment or an "event:" line alone, deliver nothing.
                line.isEmpty() -> if (hasData) {
                    onData(data.toString())
                    data.setLength(0)
                    hasData = false
                }
                // Only data lines are kept; "event:", "id:", "retry:" and ": comment" lines match
                // no branch and are dropped. One space after the colon is removed, so "data: {}"
                // gives "{}" and "data:  x" gives " x".
                line.startsWith("data:") -> {
                    // Several data lines of one event are joined by newlines: "data: a" then
                    // "data: b" gives a, a newline, then b.
                    if (hasData) data.append('\n')
                    data.append(line.removePrefix("data:").removePrefix(" "))
                    hasData = true
                }
            }
        }
        // An event still open when the stream ends without a final blank line is delivered rather
        // than lost.
        if (hasData) onData(data.toString())
    }
}

/**
 * Reads the V1 event stream of [call] into [producer]. The stream ending closes the channel; a
 * failure closes it with the error, unless the read was cancelled.
 */
class OpenCodeApiClientSingleEventStreamReader(
    private val call: Call,
    private val producer: ProducerScope<OpenCodeEvent>,
    private val client: OpenCodeApiClient,
) {
    /**
     * scope is passed down so reading stops between lines once this coroutine is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Each data text gives at most one event, sent to the producer in stream order.
            readEventStream(call, scope) { data ->
                OpenCodeV1Events.parse(client.json, data).forEach { emitEvent(producer, it) }
            }
            // A normal end of the server stream closes the channel without a cause, so collectors
            // finish quietly.
            producer.close()
        } catch (e: Exception) {
            // A cancelled call makes the read throw as an expected stop, and the channel is not
            // closed here. Any other failure, an error status included, closes the channel with it
            // so the collector sees the exception.
            if (!call.isCanceled()) producer.close(e)
        }
    }
}

/**
 * Turns one V1 frame, `{type, properties}` or the global stream's `{directory, payload:{type,
 * properties}}`, into events. Frames that are not JSON or lack a type give nothing; a frame whose
 * properties do not decode becomes [OpenCodeEvent.Unknown].
 */
internal object OpenCodeV1Events {
    fun parse(json: Json, data: String): List<OpenCodeEvent> {
        // Text that is not JSON, or JSON that is not an object, such as an array, gives an empty
        // list.
        val frame = runCatching { json.parseToJsonElement(data) as? JsonObject }.getOrNull() ?: return emptyList()
        // A frame with a payload object is unwrapped; otherwise the frame itself is the event,
        // e.g. {type:"session.idle", properties:{sessionID:"s1"}}.
        val event = frame["payload"] as? JsonObject ?: frame
        val type = event.textOf("type") ?: return emptyList()
        // Missing properties become an empty object, so server.connected still translates while
        // types with required keys fail below.
        val properties = event["properties"] as? JsonObject ?: JsonObject(emptyMap())
        // Any failure in translate (a missing key from required or getValue, a failed decode, a
        // failed cast) becomes Unknown with the type and the whole raw frame.
        return runCatching { listOf(translate(json, type, properties, data)) }
            .getOrElse { listOf(OpenCodeEvent.Unknown(type, data)) }
    }

    /**
     * permission.asked and permission.updated both become PermissionAsked after legacyPermission;
     * permission.replied takes requestID and falls back to permissionID. Unrecognised types become
     * Unknown without throwing.
     */
    private fun translate(json: Json, type: String, properties: JsonObject, raw: String): OpenCodeEvent = when (type) {
        "server.connected" -> OpenCodeEvent.ServerConnected
        "message.updated" -> OpenCodeEvent.MessageUpdated(json.decodeFromJsonElement(OpenCodeMessageInfo.serializer(), properties.getValue("info")))
        "message.part.updated" -> OpenCodeEvent.MessagePartUpdated(json.decodeFromJsonElement(OpenCodePart.serializer(), properties.getValue("part")))
        "message.part.delta" -> OpenCodeEvent.MessagePartDelta(
            sessionId = properties.required("sessionID"),
            messageId = properties.required("messageID"),
            partId = properties.required("partID"),
            field = properties.required("field"),
            delta = properties.required("delta"),
        )
        "permission.asked", "permission.updated" ->
            OpenCodeEvent.PermissionAsked(json.decodeFromJsonElement(PermissionRequest.serializer(), legacyPermission(properties)))
        "permission.replied" -> OpenCodeEvent.PermissionReplied(
            properties.required("sessionID"),
            properties.textOf("requestID") ?: properties.required("permissionID"),
        )
        "question.asked" -> OpenCodeEvent.QuestionAsked(json.decodeFromJsonElement(QuestionRequest.serializer(), properties))
        "session.idle" -> OpenCodeEvent.SessionIdle(properties.required("sessionID"))
        "session.status" -> {
            // A hard cast: a missing or non-object status throws, and parse turns the frame into
            // Unknown.
            val status = properties["status"] as JsonObject
            val statusType = status.required("type")
            OpenCodeEvent.SessionStatusChanged(
                sessionId = properties.required("sessionID"),
                status = statusType,
                retry = if (statusType == "retry") {
                    // A retry without a numeric attempt is recorded as attempt 0; its message may
                    // be null.
                    RunRetry((status["attempt"] as? JsonPrimitive)?.intOrNull ?: 0, status.textOf("message"))
                } else {
                    null
                },
            )
        }
        "session.error" -> {
            // session.error is lenient: with no error object it still gives SessionError with null
            // message and name, and a missing sessionID stays null instead of failing.
            val error = properties["error"] as? JsonObject
            OpenCodeEvent.SessionError(
                sessionId = properties.textOf("sessionID"),
                message = (error?.get("data") as? JsonObject)?.textOf("message"),
                name = error?.textOf("name"),
            )
        }
        "session.created" -> OpenCodeEvent.SessionCreated(json.decodeFromJsonElement(OpenCodeSession.serializer(), properties.getValue("info")))
        "session.updated" -> OpenCodeEvent.SessionUpdated(json.decodeFromJsonElement(OpenCodeSession.serializer(), properties.getValue("info")))
        else -> OpenCodeEvent.Unknown(type, raw)
    }

    /**
     * Older servers send `permission.updated` with `type` and `pattern` instead of `permission`
     * and `patterns`; those keys are filled in from them.
     */
    private fun legacyPermission(properties: JsonObject): JsonObject {
        // A frame that already has permission is passed through as it is, even if it also has type
        // or pattern.
        if (properties.containsKey("permission")) return properties
        // pattern may be a list or a single value: "git *" becomes ["git *"], and a missing
        // pattern becomes an empty list.
        val patterns: JsonElement = when (val pattern = properties["pattern"]) {
            is JsonArray -> pattern
            is JsonPrimitive -> JsonArray(listOf(pattern))
            else -> JsonArray(emptyList())
        }
        // On a key clash the added map wins, so any existing patterns key is replaced by the list
        // built above; a missing type gives permission an empty string.
        return JsonObject(properties + mapOf("permission" to (properties["type"] ?: JsonPrimitive("")), "patterns" to patterns))
    }

    /**
     * Throws IllegalArgumentException naming the key; parse turns that into Unknown.
     */
    private fun JsonObject.required(key: String): String =
        requireNotNull(textOf(key)) { "OpenCode event is missing '$key'" }
}
