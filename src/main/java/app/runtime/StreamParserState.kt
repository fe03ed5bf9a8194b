/*
 * Each call to accept parses one line as a JSON object and sends it to a handler by its "type".
 * The handlers share two fields, messageId and claudeMessageId, which track the app message that
 * is currently open. Streamed deltas and the later whole assistant message write to the same part
 * ids, so the whole message replaces the text built up from the deltas. A user line of tool
 * results closes the open message, so the next Claude message in the turn gets a new one. The
 * result line then finishes the turn.
 */
package app.runtime

import app.agent.status.RateLimitGroup
import app.agent.status.SubscriptionRateLimit
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.util.UUID

/**
 * Reads one Claude Code run's `stream-json` output line by line into the session's transcript
 * and the app's events: text and thinking deltas, whole assistant messages with their tool calls,
 * tool results, and the closing `result` line. [completed] turns true with that line.
 */
class StreamParserState(
    private val sessionId: String,
    private val transcripts: ClaudeTranscripts,
    private val emit: (OpenCodeEvent) -> Unit,
    private val model: String?,
    /** Gets each `rate_limit_event` line's subscription usage. */
    private val onRateLimit: (SubscriptionRateLimit) -> Unit = {},
    /** Gets the `system` line's Claude session id, model, slash commands and skills (null when the line has none of them; an empty list when it lists none). */
    private val onSystem: (claudeSessionId: String?, model: String?, commands: List<String>?, skills: List<String>?) -> Unit,
) {
    // ignoreUnknownKeys is irrelevant to parseToJsonElement, which reads any JSON; the handlers
    // below simply ignore fields they do not look up.
    private val json = Json { ignoreUnknownKeys = true }

    // This turns true when the result line is handled and never turns false again on this
    // instance.
    var completed = false
        private set

    /** The app message that holds the Claude message being streamed. */
    private var messageId: String? = null
    // This holds the Claude id of the open message. It tells a repeat of the same Claude message
    // apart from a new one.
    private var claudeMessageId: String? = null

    fun accept(line: String) {
        // A line that is not valid JSON, or is JSON but not an object, is dropped silently, as is
        // a line with an unknown or missing type.
        val event = runCatching { json.parseToJsonElement(line).jsonObject }.getOrNull() ?: return
        when (event.text("type")) {
            "system" -> onSystem(event.text("session_id"), event.text("model"), event.strings("slash_commands"), event.strings("skills"))
            "stream_event" -> streamEvent(event["event"] as? JsonObject ?: return)
            "assistant" -> assistant(event["message"] as? JsonObject ?: return)
            "user" -> toolResults(event["message"] as? JsonObject ?: return)
            "result" -> result(event)
            "rate_limit_event" -> rateLimit(event["rate_limit_info"] as? JsonObject ?: return)?.let(onRateLimit)
        }
    }

    /** The five-hour and weekly windows of `unifiedWindows`, else the one window `rateLimitType` names (five-hour unless it names a week); null when no window reads. */
    private fun rateLimit(info: JsonObject): SubscriptionRateLimit? {
        // A missing unifiedWindows, or a missing window inside it, gives null to
        // parseRateLimitWindow for that window.
        val windows = info["unifiedWindows"] as? JsonObject
        var fiveHour = RuntimeUtils.parseRateLimitWindow(windows?.get("five_hour") as? JsonObject)
        var sevenDay = RuntimeUtils.parseRateLimitWindow(windows?.get("seven_day") as? JsonObject)
        // This falls back only when neither window parsed. For example, rateLimitType "seven_day"
        // contains "seven", so the whole info object is read as the weekly window. "five_hour" or
        // a missing type reads it as the five-hour window.
        if (fiveHour == null && sevenDay == null) {
            val type = info.text("rateLimitType")?.lowercase().orEmpty()
            if (listOf("seven", "week", "7d").none { it in type }) fiveHour = RuntimeUtils.parseRateLimitWindow(info) else sevenDay = RuntimeUtils.parseRateLimitWindow(info)
        }
        // If no window can be read, onRateLimit is not called at all.
        if (fiveHour == null && sevenDay == null) return null
        // The group is always labelled "claude", and the timestamp is the time the line was
        // parsed, not a time taken from the event.
        return SubscriptionRateLimit(listOf(RateLimitGroup("claude", null, fiveHour, sevenDay)), System.currentTimeMillis())
    }

    // Only message_start and content_block_delta are handled; any other stream event type is
    // ignored.
    private fun streamEvent(event: JsonObject) {
        when (event.text("type")) {
            "message_start" -> startMessage((event["message"] as? JsonObject)?.text("id"))
            "content_block_delta" -> {
                val delta = event["delta"] as? JsonObject ?: return
                // Only text and thinking deltas are kept. Text goes to the "text" part and
                // thinking goes to the "reasoning" part; any other delta type, such as tool input,
                // returns here.
                val (field, text) = when (delta.text("type")) {
                    "text_delta" -> "text" to delta.text("text")
                    "thinking_delta" -> "reasoning" to delta.text("thinking")
                    else -> return
                }
                // An empty or missing delta adds nothing, so it creates no part and emits no
                // event.
                if (text.isNullOrEmpty()) return
                // A delta that arrives before any message_start opens a message with no Claude id.
                val mid = messageId ?: startMessage(null)
                // For example, an open message "claude-abc" gets the parts "claude-abc-text" and
                // "claude-abc-reasoning". This is the same scheme assistant() uses.
                val partId = "$mid-$field"
                val current = transcripts.message(sessionId, mid)?.parts?.firstOrNull { it.id == partId }
                // A new part starts with empty text, and each delta is appended to whatever text
                // the transcript already holds.
                val part = (current ?: OpenCodePart(id = partId, sessionId = sessionId, messageId = mid, type = field, text = ""))
                    .let { it.copy(text = it.text.orEmpty() + text) }
                transcripts.upsertPart(sessionId, mid, part)
                // The first delta of a part also emits MessagePartUpdated, so listeners know the
                // part exists before they get its deltas.
                if (current == null) emit(OpenCodeEvent.MessagePartUpdated(part))
                emit(OpenCodeEvent.MessagePartDelta(sessionId, mid, partId, field, text))
            }
        }
    }

    /** Opens the app message for a new Claude message (or returns the one already open for it). */
    private fun startMessage(claudeId: String?): String {
        // The open message is reused when no Claude id is given or the id matches the open one.
        // For example, message_start "msg_1" followed by assistant "msg_1" gives one app message,
        // while a later "msg_2" opens a second one.
        val open = messageId
        if (open != null && (claudeId == null || claudeId == claudeMessageId)) return open
        val id = "claude-" + UUID.randomUUID()
        messageId = id
        claudeMessageId = claudeId
        val info = OpenCodeMessageInfo(
            id = id,
            sessionId = sessionId,
            role = "assistant",
            time = OpenCodeTime(created = System.currentTimeMillis()),
            model = model?.let { OpenCodeModelReference(providerId = "claude-code", modelId = it) },
        )
        // The message is stored in the transcript before the event goes out, so listeners can look
        // it up.
        transcripts.upsert(sessionId, OpenCodeMessage(info))
        emit(OpenCodeEvent.MessageUpdated(info))
        return id
    }

    /** A whole assistant message: its final text, thinking and tool calls. */
    private fun assistant(message: JsonObject) {
        // When this message's id matches the one opened by message_start, the same app message is
        // reused.
        val mid = startMessage(message.text("id"))
        for (block in (message["content"] as? JsonArray).orEmpty()) {
            val content = block as? JsonObject ?: continue
            // Each block overwrites its part whole: text and thinking replace the text streamed so
            // far under the same id. Blocks of other types are skipped.
            val part = when (content.text("type")) {
                "text" -> OpenCodePart(id = "$mid-text", sessionId = sessionId, messageId = mid, type = "text", text = content.text("text"))
                "thinking" -> OpenCodePart(id = "$mid-reasoning", sessionId = sessionId, messageId = mid, type = "reasoning", text = content.text("thinking"))
                "tool_use" -> {
                    // A tool_use with no id is skipped, because its later result is looked up by
                    // that id.
                    val callId = content.text("id") ?: continue
                    OpenCodePart(
                        id = "$mid-tool-$callId", sessionId = sessionId, messageId = mid, type = "tool", callId = callId,
                        tool = content.text("name"),
                        state = mapOf("status" to JsonPrimitive("running"), "input" to (content["input"] ?: JsonObject(emptyMap()))),
                    )
                }
                else -> continue
            }
            transcripts.upsertPart(sessionId, mid, part)
            emit(OpenCodeEvent.MessagePartUpdated(part))
        }
    }

    /** Tool results come back in a user message; each closes its tool part. */
    private fun toolResults(message: JsonObject) {
        for (block in (message["content"] as? JsonArray).orEmpty()) {
            val content = block as? JsonObject ?: continue
            if (content.text("type") != "tool_result") continue
            val callId = content.text("tool_use_id") ?: continue
            // A result whose call id has no tool part in the transcript is skipped.
            val (mid, part) = transcripts.toolPart(sessionId, callId) ?: continue
            val failed = (content["is_error"] as? JsonPrimitive)?.booleanOrNull == true
            // String content is used as it is. Array content keeps only the "text" of each object,
            // joined with newlines; anything else gives "".
            val output = when (val value = content["content"]) {
                is JsonPrimitive -> value.contentOrNull.orEmpty()
                is JsonArray -> value.mapNotNull { ((it as? JsonObject)?.get("text") as? JsonPrimitive)?.contentOrNull }.joinToString("\n")
                else -> ""
            }
            // Later keys win, so the status is replaced and the input is kept. For example, a
            // failed result gives {"input":…, "status":"error", "error":output}.
            val state = part.state.orEmpty() + mapOf<String, JsonElement>(
                "status" to JsonPrimitive(if (failed) "error" else "completed"),
                (if (failed) "error" else "output") to JsonPrimitive(output),
            )
            val updated = part.copy(state = state)
            transcripts.upsertPart(sessionId, mid, updated)
            emit(OpenCodeEvent.MessagePartUpdated(updated))
        }
        // The next Claude message of this turn gets its own app message.
        messageId = null
        claudeMessageId = null
    }

    private fun result(event: JsonObject) {
        completed = true
        // The turn counts as failed when is_error is true, or when subtype is present and is not
        // "success". For example, subtype "error_max_turns" counts as a failure.
        val failed = (event["is_error"] as? JsonPrimitive)?.booleanOrNull == true || event.text("subtype").let { it != null && it != "success" }
        // A failed turn closes its open tools with its own error, as the first commit's reader does.
        val reason = if (failed) event.text("result") ?: event.text("subtype") ?: "Claude Code reported an error" else null
        // This runs for every result line, failed or not. It passes the failure reason, or on
        // success a fixed message, to closeWithError.
        transcripts.closeWithError(sessionId, reason ?: "The turn ended before the tool finished")
        // The completed time is set only on the message still open. After tool results have reset
        // messageId, no message is stamped here.
        messageId?.let { mid ->
            transcripts.message(sessionId, mid)?.let { message ->
                val info = message.info.copy(time = message.info.time.copy(completed = System.currentTimeMillis()))
                transcripts.upsert(sessionId, message.copy(info = info))
                emit(OpenCodeEvent.MessageUpdated(info))
            }
        }
        // The transcript is marked failed and a SessionError is emitted only on failure. Both
        // happen before SessionIdle.
        if (reason != null) {
            transcripts.fail(sessionId, reason)
            emit(OpenCodeEvent.SessionError(sessionId, reason))
        }
        // SessionIdle is emitted on every result line, after all other events.
        emit(OpenCodeEvent.SessionIdle(sessionId))
    }

    // A missing key, a nested object or array, or JSON null gives null.
    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    // Each entry may be a string or an object with a "name". For example, ["review",
    // {"name":"pdf"}] gives ["review", "pdf"]. A missing key gives null, not an empty list.
    private fun JsonObject.strings(key: String): List<String>? =
        (this[key] as? JsonArray)?.mapNotNull { element ->
            (element as? JsonPrimitive)?.contentOrNull ?: ((element as? JsonObject)?.get("name") as? JsonPrimitive)?.contentOrNull
        }
}
