/*
 * Feeds each output line of an `agy` run into a shared SessionState that holds the conversation
 * id, the model, the text buffer and the tool calls. After each change, reply rebuilds the whole
 * assistant message and publish receives it with an event. The first text publishes the full text
 * part and later text publishes only the new chunk as a delta. Tool events publish the changed
 * tool part. Errors reported by the run are stored in error and are not published. finish closes
 * the tool calls still running, stamps the completion time and attaches the given failure.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageError
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.util.UUID

/**
 * Builds the reply of one `agy --output-format stream-json` run from its JSON lines (`init`,
 * `message` deltas, `tool_use`, `tool_result`, `error`, `result`); a line that is not JSON is
 * taken as reply text. [publish] gets the reply so far and the event each line causes.
 */
class AgyStreamParser(
    private val sessionId: String,
    private val model: String?,
    private val publish: (OpenCodeMessage, OpenCodeEvent?) -> Unit,
) {
    private val json = Json { ignoreUnknownKeys = true }
    private val state = SessionState(json, sessionId)
    /**
     * Fixed for the run; the part ids "$messageId-text" and "$messageId-tool-<id>" derive from it,
     * so each publish updates the same parts instead of adding new ones.
     */
    private val messageId = "agy-" + UUID.randomUUID()
    /**
     * Every rebuilt reply carries this creation time.
     */
    private val created = System.currentTimeMillis()

    val conversationId: String? get() = state.conversationId

    /** The run's own error, when it reported one. */
    var error: String? = null
        private set

    fun accept(line: String) {
        if (line.isBlank()) return
        // Invalid JSON, and JSON that is not an object, both become null and are treated as text.
        val event = runCatching { json.parseToJsonElement(line).jsonObject }.getOrNull()
        if (event == null) {
            // A plain line is joined to earlier text with a newline, so "a" then "b" gives "a\nb".
            appendText(if (state.buffer.isEmpty()) line else "\n" + line)
            return
        }
        when (event.text("type")) {
            "init" -> {
                // A missing field keeps the earlier value.
                state.conversationId = event.text("session_id") ?: state.conversationId
                state.model = event.text("model") ?: state.model
            }
            "message" -> if (event.text("role") == "assistant") appendText(event.text("content").orEmpty())
            "tool_use" -> {
                // A tool event without a tool_id is ignored; missing parameters become an empty
                // object.
                val id = event.text("tool_id") ?: return
                state.toolCalls[id] = AntigravityToolCall(id, event.text("tool_name") ?: "tool", event["parameters"] ?: JsonObject(emptyMap()))
                publish(reply(), OpenCodeEvent.MessagePartUpdated(toolPart(state.toolCalls.getValue(id))))
            }
            "tool_result" -> {
                val id = event.text("tool_id") ?: return
                // A result for a tool call never announced is dropped.
                val call = state.toolCalls[id] ?: return
                val failed = event.text("status") == "error"
                // Without output, the message of an error object is used.
                val output = event.text("output") ?: ((event["error"] as? JsonObject)?.text("message"))
                state.toolCalls[id] = call.copy(status = if (failed) "error" else "completed", output = output)
                publish(reply(), OpenCodeEvent.MessagePartUpdated(toolPart(state.toolCalls.getValue(id))))
            }
            "error" -> error = event.text("message") ?: error
            "result" -> if (event.text("status") == "error") {
                // Prefers the error object's message, then an error seen earlier, then a generic
                // text.
                error = (event["error"] as? JsonObject)?.text("message") ?: error ?: "Antigravity failed"
            }
        }
    }

    /** The finished reply; open tool calls end with [failure] or as interrupted. */
    fun finish(failure: String?): OpenCodeMessage {
        // Calls already completed or failed keep their state; running ones end with the failure,
        // or with "Interrupted" when it is null.
        state.toolCalls.replaceAll { _, call ->
            if (call.status == "running") call.copy(status = "error", output = failure ?: "Interrupted") else call
        }
        val message = reply()
        // Only the failure passed in becomes the message error; the stored error property is left
        // to the caller.
        return message.copy(info = message.info.copy(
            time = message.info.time.copy(completed = System.currentTimeMillis()),
            error = failure?.let { OpenCodeMessageError("UnknownError", mapOf("message" to JsonPrimitive(it))) },
        ))
    }

    private fun appendText(text: String) {
        // Empty chunks are skipped so that no empty delta is sent and the first-chunk check stays
        // correct.
        if (text.isEmpty()) return
        // Checked before appending: the first chunk publishes the whole text part, and later
        // chunks publish only their own text as deltas on the same part id.
        val first = state.buffer.isEmpty()
        state.buffer.append(text)
        val reply = reply()
        publish(reply, if (first) OpenCodeEvent.MessagePartUpdated(reply.parts.first { it.type == "text" })
            else OpenCodeEvent.MessagePartDelta(sessionId, messageId, "$messageId-text", "text", text))
    }

    private fun reply(): OpenCodeMessage {
        val info = OpenCodeMessageInfo(
            id = messageId,
            sessionId = sessionId,
            role = "assistant",
            time = OpenCodeTime(created = created),
            model = (model ?: state.model)?.let { OpenCodeModelReference(providerId = "antigravity", modelId = it) },
        )
        val text = state.buffer.takeIf { it.isNotEmpty() }?.let {
            OpenCodePart(id = "$messageId-text", sessionId = sessionId, messageId = messageId, type = "text", text = it.toString())
        }
        // The text part comes first when any text exists, then one part per tool call in the map's
        // order.
        return OpenCodeMessage(info, listOfNotNull(text) + state.toolCalls.values.map(::toolPart))
    }

    private fun toolPart(call: AntigravityToolCall): OpenCodePart = OpenCodePart(
        id = "$messageId-tool-${call.id}", sessionId = sessionId, messageId = messageId, type = "tool", callId = call.id, tool = call.name,
        state = buildMap<String, JsonElement> {
            put("status", JsonPrimitive(call.status))
            put("input", call.input)
            // Output is stored under "error" for a failed call and under "output" otherwise.
            call.output?.let { put(if (call.status == "error") "error" else "output", JsonPrimitive(it)) }
        },
    )

    /**
     * Objects, arrays and JSON null give null.
     */
    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}
