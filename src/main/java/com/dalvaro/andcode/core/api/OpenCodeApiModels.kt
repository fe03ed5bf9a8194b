/*
 * Helpers over the event and agent models: names of abort errors, the session an event belongs to,
 * and choosing the agents a user can select.
 */
package com.dalvaro.andcode.core.api

val AbortErrorNames: Set<String> = setOf("MessageAbortedError", "AbortError")

/**
 * Each event kind reads its session id from its own field. Server-connected and unknown events
 * yield null.
 */
fun OpenCodeEvent.sessionIdOrNull(): String? = when (this) {
    is OpenCodeEvent.MessageUpdated -> info.sessionId
    is OpenCodeEvent.MessagePartUpdated -> part.sessionId
    is OpenCodeEvent.MessagePartDelta -> sessionId
    is OpenCodeEvent.PermissionAsked -> request.sessionId
    is OpenCodeEvent.PermissionReplied -> sessionId
    is OpenCodeEvent.QuestionAsked -> request.sessionId
    is OpenCodeEvent.SessionIdle -> sessionId
    is OpenCodeEvent.SessionCreated -> session.id
    is OpenCodeEvent.SessionUpdated -> session.id
    is OpenCodeEvent.SessionStatusChanged -> sessionId
    is OpenCodeEvent.SessionError -> sessionId
    OpenCodeEvent.ServerConnected, is OpenCodeEvent.Unknown -> null
}

/**
 * Keeps agents whose mode is null, "primary" or "all" and whose hidden flag is not true. For
 * example, mode "subagent" is dropped.
 */
fun List<OpenCodeAgent>.selectablePrimaryAgents(): List<OpenCodeAgent> =
    filter { agent ->
        val legacyPrimaryCompatible = agent.mode != null &&
            agent.mode != "primary" &&
            agent.mode != "all"
        !legacyPrimaryCompatible && agent.hidden != true
    }

/**
 * Null when no agent passes the filter, including for an empty list.
 */
fun List<OpenCodeAgent>.defaultAgentName(): String? = selectablePrimaryAgents().firstOrNull()?.name
