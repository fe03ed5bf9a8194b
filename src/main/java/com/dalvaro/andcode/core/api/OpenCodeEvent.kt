package com.dalvaro.andcode.core.api

/** The events both clients turn their event streams into. */
sealed class OpenCodeEvent {
    data object ServerConnected : OpenCodeEvent()

    data class MessageUpdated(val info: OpenCodeMessageInfo) : OpenCodeEvent()

    data class MessagePartUpdated(val part: OpenCodePart) : OpenCodeEvent()

    /** Appends [delta] to the `field` ("text", "reasoning") of a part; "liveness" is a heartbeat. */
    data class MessagePartDelta(
        val sessionId: String,
        val messageId: String,
        val partId: String,
        val field: String,
        val delta: String,
    ) : OpenCodeEvent()

    data class PermissionAsked(val request: PermissionRequest) : OpenCodeEvent()

    data class PermissionReplied(val sessionId: String, val requestId: String) : OpenCodeEvent()

    data class QuestionAsked(val request: QuestionRequest) : OpenCodeEvent()

    data class SessionIdle(val sessionId: String) : OpenCodeEvent()

    data class SessionCreated(val session: OpenCodeSession) : OpenCodeEvent()

    data class SessionUpdated(val session: OpenCodeSession) : OpenCodeEvent()

    /** [status] is "idle", "busy" or "retry"; [retry] is set for "retry". */
    data class SessionStatusChanged(
        val sessionId: String,
        val status: String,
        val retry: RunRetry? = null,
    ) : OpenCodeEvent()

    /** A null [sessionId] applies to whatever session is shown. */
    data class SessionError(
        val sessionId: String?,
        val message: String?,
        val name: String? = null,
    ) : OpenCodeEvent() {
        val isAbort: Boolean get() = name in AbortErrorNames
    }

    /** A frame of a type the app does not handle, with its raw text. */
    data class Unknown(val type: String, val raw: String) : OpenCodeEvent()
}
