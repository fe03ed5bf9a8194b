/*
 * Turns raw JSON event frames into lists of OpenCodeEvent values, keeping per-call tool state and
 * per-session heartbeat timestamps between calls. Each frame goes through translate, which parses
 * the envelope, reads its type and dispatches in translateEvent. Text and reasoning frames become
 * part snapshots or deltas keyed by message id and ordinal. Tool frames accumulate input and
 * metadata across calls in one shared map until a success or failure frame removes the entry.
 * Heartbeat-like frames pass through a per-session throttle, so both maps must persist across
 * translate calls on the same instance.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Translates OpenCode **v2** event frames into the [OpenCodeEvent] model. Parsing + state only,
 * no I/O. Unknown frames surface rather than drop. Granular v2 events are synthesized into part
 * snapshots ([OpenCodeV2Ids] + [OpenCodeEvent.MessagePartUpdated]).
 */
internal class OpenCodeV2EventTranslator(
    private val json: Json,
    private val formRegistry: OpenCodeV2FormRegistry,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /**
     * Mutable accumulator for one tool call; input and metadata are filled in by later frames,
     * while the name is fixed when the entry is created and stays null if the first frame seen for
     * the id lacks it.
     */
    private class ToolCallState(val name: String?, var input: JsonElement? = null, var metadata: JsonElement? = null)
    /**
     * Keyed by tool call id. Entries are created by seedTool, by input.started, or lazily by
     * getOrPut in later tool frames, and they are removed only by success or failed frames.
     */
    private val toolCalls = HashMap<String, ToolCallState>()

    // Last emission time per session, to coalesce heartbeat frames.
    private val lastLivenessAt = HashMap<String, Long>()

    /**
     * Pre-registers a call so later frames for the same id report this name and input; a later
     * input.started frame for the same id replaces the entry and discards the seeded input.
     */
    fun seedTool(callId: String, name: String, input: JsonElement?) {
        toolCalls[callId] = ToolCallState(name, input)
    }

    /**
     * Unparsable JSON, a non-object root or a missing string type yields an empty list. Any
     * exception thrown while translating, such as a missing required field or a failed decode,
     * turns the frame into a single Unknown event carrying the raw text.
     */
    fun translate(rawData: String): List<OpenCodeEvent> {
        val envelope = runCatching { json.parseToJsonElement(rawData) as? JsonObject }.getOrNull() ?: return emptyList()
        val type = envelope.string("type") ?: return emptyList()
        return runCatching {
            translateEvent(type, envelope, rawData)
        }.getOrElse {
            listOf(OpenCodeEvent.Unknown(type, rawData))
        }
    }

    private fun translateEvent(
        type: String,
        envelope: JsonObject,
        rawData: String,
    ): List<OpenCodeEvent> {
        // An absent data object becomes an empty one, so required-field lookups throw and the
        // frame surfaces as Unknown rather than crashing.
        val data = envelope.objectOrNull("data") ?: JsonObject(emptyMap())
        val location = envelope.objectOrNull("location")
        // The directory is read for every frame but is only passed on by form.created.
        val directory = location?.string("directory")
        return when (type) {
            "server.connected" -> listOf(OpenCodeEvent.ServerConnected)
            "session.step.started" -> {
                val model = data.objectOrNull("model")
                listOf(
                    OpenCodeEvent.MessageUpdated(
                        info = OpenCodeMessageInfo(
                            id = data.required("assistantMessageID"),
                            sessionId = data.required("sessionID"),
                            role = "assistant",
                            agent = data.string("agent"),
                            model = model?.let {
                                OpenCodeModelReference(
                                    providerId = it.required("providerID"),
                                    modelId = it.required("id"),
                                )
                            },
                        ),
                    ),
                )
            }

            "session.step.ended" -> {
                // Token decoding failures throw and are reported by translate as Unknown; an
                // absent tokens key simply leaves tokens null.
                val tokens = data["tokens"]?.let {
                    json.decodeFromJsonElement(
                        OpenCodeSessionTokens.serializer(),
                        it
                    )
                }
                listOf(
                    OpenCodeEvent.MessageUpdated(
                        info = OpenCodeMessageInfo(
                            id = data.required("assistantMessageID"),
                            sessionId = data.required("sessionID"),
                            role = "assistant",
                            tokens = tokens,
                        ),
                    ),
                )
            }

            // Periodic "still working" frames: translated to a coalesced liveness signal.
            "session.step.streamed", "session.usage.updated" ->
                listOfNotNull(livenessThrottled(data.required("sessionID")))

            // A step that ended in an error, reported on its assistant message.
            "session.step.failed" -> {
                // With no error object, both the mapped name and the message data come out null,
                // so the message still carries an error with empty fields.
                val error = data.objectOrNull("error")
                listOf(
                    OpenCodeEvent.MessageUpdated(
                        info = OpenCodeMessageInfo(
                            id = data.required("assistantMessageID"),
                            sessionId = data.required("sessionID"),
                            role = "assistant",
                            error = OpenCodeMessageError(
                                name = error.mappedErrorName(),
                                data = error?.string("message")?.let { mapOf("message" to JsonPrimitive(it)) },
                            ),
                        ),
                    ),
                )
            }

            "session.text.started" -> listOf(partStarted(data, "text", OpenCodeV2Ids::textPartId))
            "session.text.delta" -> listOf(partDelta(data, "text", OpenCodeV2Ids::textPartId))
            "session.text.ended" -> listOf(partEnded(data, "text", OpenCodeV2Ids::textPartId))

            "session.reasoning.started" -> listOf(partStarted(data, "reasoning", OpenCodeV2Ids::reasoningPartId))
            "session.reasoning.delta" -> listOf(partDelta(data, "reasoning", OpenCodeV2Ids::reasoningPartId))
            "session.reasoning.ended" -> listOf(partEnded(data, "reasoning", OpenCodeV2Ids::reasoningPartId))

            "session.tool.input.started" -> {
                // input.started always starts fresh state for this id, dropping any input or
                // metadata recorded earlier.
                val callId = data.required("id")
                val name = data.string("name")
                toolCalls[callId] = ToolCallState(name)
                listOf(toolUpdate(data, callId, name, "pending"))
            }

            "session.tool.input.ended" -> {
                val callId = data.required("id")
                val call = toolCalls.getOrPut(callId) { ToolCallState(null) }
                // The text field is parsed as JSON; if it is absent or not valid JSON, the earlier
                // input is kept rather than cleared.
                val finalInput = data.string("text")?.let { runCatching { json.parseToJsonElement(it) }.getOrNull() }
                    ?: call.input
                call.input = finalInput
                listOf(toolUpdate(data, callId, call.name, "pending", call))
            }

            "session.tool.called" -> {
                val callId = data.required("id")
                val call = toolCalls.getOrPut(callId) { ToolCallState(null) }
                // Input is replaced only when the frame carries one, so a called frame without
                // input keeps what input.ended stored.
                call.input = data["input"] ?: call.input
                listOf(toolUpdate(data, callId, call.name, "running", call))
            }

            "session.tool.progress" -> {
                val callId = data.required("id")
                val call = toolCalls.getOrPut(callId) { ToolCallState(null) }
                // Progress metadata overwrites earlier metadata but is kept when the frame omits
                // it.
                call.metadata = data["metadata"] ?: call.metadata
                listOf(toolUpdate(data, callId, call.name, "running", call))
            }

            "session.tool.success" -> {
                val callId = data.required("id")
                // Terminal frames remove the state; a later frame for the same id would start
                // again with a null name.
                val call = toolCalls.remove(callId) ?: ToolCallState(null)
                // For example, content
                // [{"type":"text","text":"a"},{"type":"image"},{"type":"text","text":"b"}] yields
                // "ab". If content is not an array, output is null and no output key is added.
                val output = data["content"].joinedText()
                // Frame metadata wins; otherwise the metadata gathered from progress frames is
                // used.
                val metadata = data["metadata"] ?: call.metadata
                listOf(
                    toolUpdate(
                        data, callId, call.name, "completed", call,
                        extra = buildMap {
                            output?.let { put("output", JsonPrimitive(it)) }
                            metadata?.let { put("metadata", it) }
                        },
                    ),
                )
            }

            "session.tool.failed" -> {
                val callId = data.required("id")
                val call = toolCalls.remove(callId) ?: ToolCallState(null)
                // Only a string message inside an error object is kept; any other error shape
                // leaves the error key out.
                val error = data.objectOrNull("error")?.string("message")
                listOf(
                    toolUpdate(
                        data, callId, call.name, "error", call,
                        extra = buildMap {
                            error?.let { put("error", JsonPrimitive(it)) }
                        },
                    ),
                )
            }

            "session.execution.started" -> listOf(
                OpenCodeEvent.SessionStatusChanged(data.required("sessionID"), "busy"),
            )

            // Compaction marks the session busy.
            "session.compaction.started" -> listOf(
                OpenCodeEvent.SessionStatusChanged(data.required("sessionID"), "busy"),
            )
            // A chunk of the compaction summary. It isn't rendered; like step.streamed it only
            // counts as a coalesced liveness heartbeat.
            "session.compaction.delta" ->
                listOfNotNull(livenessThrottled(data.required("sessionID")))

            "session.compaction.failed" -> emptyList()

            "session.execution.succeeded" -> listOf(OpenCodeEvent.SessionIdle(data.required("sessionID")))

            "session.execution.interrupted" -> {
                // The abort error is emitted before idle, so consumers see why the session stopped
                // before seeing that it stopped.
                val sessionId = data.required("sessionID")
                listOf(
                    OpenCodeEvent.SessionError(sessionId, message = null, name = "MessageAbortedError"),
                    OpenCodeEvent.SessionIdle(sessionId),
                )
            }

            "session.execution.failed" -> {
                // Error then idle, in the same order as the interrupted case; a null error gives
                // null message and name.
                val error = data.objectOrNull("error")
                listOf(
                    OpenCodeEvent.SessionError(
                        sessionId = data.required("sessionID"),
                        message = error?.string("message"),
                        name = error.mappedErrorName(),
                    ),
                    OpenCodeEvent.SessionIdle(data.required("sessionID")),
                )
            }

            // Permission prompt, routed to its session.
            "permission.asked" -> listOf(
                OpenCodeEvent.PermissionAsked(
                    PermissionRequest(
                        id = data.required("id"),
                        sessionId = data.required("sessionID"),
                        permission = data.required("action"),
                        patterns = data.stringList("resources"),
                        metadata = buildMap {
                            // Only keys present in the frame are copied, so metadata may be empty.
                            data["save"]?.let { put("save", it) }
                            data["source"]?.let { put("source", it) }
                        },
                    ),
                ),
            )

            "permission.replied" -> listOf(
                OpenCodeEvent.PermissionReplied(
                    data.required("sessionID"),
                    data.required("requestID"),
                ),
            )

            "form.created" -> {
                // getValue throws when the form is missing and decoding throws on a bad shape;
                // either way translate reports Unknown and nothing is remembered.
                val form = json.decodeFromJsonElement(V2Form.serializer(), data.getValue("form"))
                formRegistry.remember(form)
                listOf(OpenCodeEvent.QuestionAsked(form.toQuestionRequest(directory)))
            }

            "form.replied", "form.cancelled" -> {
                // Both reply and cancel clear the registry entry and emit nothing here.
                formRegistry.forget(data.required("id"))
                emptyList()
            }

            // No effect here; swallowed rather than surfaced as unknown.
            "session.created", "session.forked", in IgnoredTypes -> emptyList()
            else -> listOf(OpenCodeEvent.Unknown(type, rawData))
        }
    }

    /** A part-started snapshot with empty text. */
    private fun partStarted(data: JsonObject, partType: String, idFor: (String, Int) -> String): OpenCodeEvent {
        // The part id comes from the message id and ordinal, so started, delta and ended frames
        // with the same ordinal address the same part; an absent ordinal counts as 0.
        val messageId = data.required("assistantMessageID")
        return OpenCodeEvent.MessagePartUpdated(
            part = OpenCodePart(
                id = idFor(messageId, data.ordinal()),
                sessionId = data.required("sessionID"),
                messageId = messageId,
                type = partType,
                text = "",
            ),
        )
    }

    /**
     * Carries only the new chunk; field is the part type, so consumers append to the text or
     * reasoning field of the part with the matching id.
     */
    private fun partDelta(data: JsonObject, partType: String, idFor: (String, Int) -> String): OpenCodeEvent {
        val messageId = data.required("assistantMessageID")
        return OpenCodeEvent.MessagePartDelta(
            sessionId = data.required("sessionID"),
            messageId = messageId,
            partId = idFor(messageId, data.ordinal()),
            field = partType,
            delta = data.required("delta"),
        )
    }

    /**
     * The ended snapshot carries the full text from the frame, replacing whatever the deltas built
     * up.
     */
    private fun partEnded(data: JsonObject, partType: String, idFor: (String, Int) -> String): OpenCodeEvent {
        val messageId = data.required("assistantMessageID")
        return OpenCodeEvent.MessagePartUpdated(
            part = OpenCodePart(
                id = idFor(messageId, data.ordinal()),
                sessionId = data.required("sessionID"),
                messageId = messageId,
                type = partType,
                text = data.required("text"),
            ),
        )
    }

    /**
     * The part id is the call id itself, so every frame of one call updates a single tool part.
     */
    private fun toolUpdate(
        data: JsonObject,
        callId: String,
        name: String?,
        status: String,
        call: ToolCallState? = null,
        extra: Map<String, JsonElement> = emptyMap(),
    ): OpenCodeEvent {
        // Later puts win: status, then stored input and metadata, then extra. For example, success
        // metadata in extra replaces the stored metadata under the same key.
        val state = buildMap {
            put("status", JsonPrimitive(status))
            call?.input?.let { put("input", it) }
            call?.metadata?.let { put("metadata", it) }
            putAll(extra)
        }

        return OpenCodeEvent.MessagePartUpdated(
            part = OpenCodePart(
                id = callId,
                sessionId = data.required("sessionID"),
                messageId = data.required("assistantMessageID"),
                type = "tool",
                tool = name,
                callId = callId,
                state = state,
            ),
        )
    }

    /** Emits a liveness event for [sessionId] at most once per [LIVENESS_INTERVAL_MS]. */
    private fun livenessThrottled(sessionId: String): OpenCodeEvent? {
        // With frames at 0, 3000 and 5000 ms, events are emitted at 0 and 5000; the 3000 frame is
        // dropped and does not move the window, since 5000 minus 0 is not below 5000.
        val now = clock()
        val last = lastLivenessAt[sessionId]
        if (last != null && now - last < LIVENESS_INTERVAL_MS) return null
        lastLivenessAt[sessionId] = now
        // Message and part ids are empty strings; consumers tell this apart from real deltas by
        // the liveness field value.
        return OpenCodeEvent.MessagePartDelta(sessionId, "", "", LIVENESS_FIELD, "")
    }

    private companion object {
        /** Sentinel `field` for liveness events. */
        const val LIVENESS_FIELD = "liveness"

        /** Coalesce heartbeats to one liveness update per 5s per session. */
        const val LIVENESS_INTERVAL_MS = 5_000L

        /**
         * Types listed here are swallowed with no event instead of surfacing as Unknown.
         */
        val IgnoredTypes = setOf(
            "session.inbox.enqueued",
            "session.inbox.delivered",
            "session.instructions.updated",
            "session.shell.started",
            "session.shell.ended",
            "session.viewed",
            "session.renamed", "session.moved", "session.deleted",
            "session.agent.selected",
            "session.model.selected", "shell.created", "shell.exited",
            "project.updated", "vcs.branch.updated", "agent.updated", "model.updated",
            "provider.updated", "integration.updated", "skill.updated", "command.updated",
            "reference.updated", "plugin.updated", "websearch.updated",
        )
    }
}

private const val V2_ABORTED_ERROR_TYPE = "aborted"
private const val ABORT_ERROR_NAME = "MessageAbortedError"

/**
 * A null or type-less error object gives null; the "aborted" type maps to the same name the
 * interrupted case uses, and any other type passes through unchanged.
 */
private fun JsonObject?.mappedErrorName(): String? {
    val type = this?.string("type") ?: return null
    return if (type == V2_ABORTED_ERROR_TYPE) ABORT_ERROR_NAME else type
}

/**
 * Non-object entries and entries whose type is not text are skipped; an array with no text entries
 * gives an empty string, not null.
 */
private fun JsonElement?.joinedText(): String? =
    (this as? JsonArray)?.mapNotNull { part ->
        val partObject = part as? JsonObject ?: return@mapNotNull null
        if (partObject.string("type") == "text") partObject.string("text") else null
    }?.joinToString(separator = "")

/**
 * Absent, null or non-numeric ordinals fall back to 0; intOrNull also accepts numeric content
 * stored as a JSON string.
 */
private fun JsonObject.ordinal(): Int = (this["ordinal"] as? JsonPrimitive)?.intOrNull ?: 0

private fun JsonObject.objectOrNull(key: String): JsonObject? = this[key] as? JsonObject

/**
 * Throws IllegalArgumentException on a missing or non-string value, which translate converts to
 * Unknown.
 */
private fun JsonObject.required(key: String): String =
    requireNotNull(string(key)) { "V2 event is missing string field '$key'" }

/**
 * Non-string entries are dropped, and a missing or non-array value gives an empty list.
 */
private fun JsonObject.stringList(key: String): List<String> =
    (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.takeIf { it.isString }?.content }
        ?: emptyList()

/**
 * Only JSON strings count; numbers, booleans and null give null, so required rejects a numeric id.
 */
private fun JsonObject.string(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
