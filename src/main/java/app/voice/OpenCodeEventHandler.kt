/*
 * Turns the server's event stream into the state of one voice session, dropping any event whose
 * session id does not match the view model's. Assistant text parts are stored per part in
 * transcripts, then joined into response while the state stays THINKING. The first idle or error
 * of the run sets aborted, so the reply is spoken or the error shown only once. Permission
 * requests are either approved in the background or held for the user to answer.
 */
package app.voice

import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Routes OpenCode server events that belong to the current voice session into the assistant's state. */
class OpenCodeEventHandler(
    private val viewModel: AssistantVoiceSession,
) : FlowCollector<OpenCodeEvent> {
    override suspend fun emit(value: OpenCodeEvent) {
        when (value) {
            is OpenCodeEvent.MessagePartUpdated -> if (value.part.sessionId == viewModel.sessionId && value.part.type == "text" && value.part.messageId !in viewModel.userMessageIds) {
                // Falls back from part id to message id to the literal "text", so parts with
                // neither id all share one transcript entry.
                val key = value.part.id ?: value.part.messageId ?: "text"
                // Registering the key lets later deltas for this part pass the seenRequests check;
                // deltas for an unseen part id are ignored.
                viewModel.seenRequests.add(key)
                // A full update replaces the stored text, so repeated updates of one part do not
                // duplicate it.
                viewModel.transcripts[key] = value.part.text.orEmpty()
                // The reply is rebuilt from every part in map order with no separator, e.g. parts
                // "Hel" and "lo" give "Hello".
                viewModel.response.value = viewModel.transcripts.values.joinToString("")
                viewModel.state.value = ListenState.THINKING
            } else Unit
            is OpenCodeEvent.MessagePartDelta -> if (value.sessionId == viewModel.sessionId && value.field == "text" && value.partId in viewModel.seenRequests) {
                // The delta is appended to the part's text, starting from "" if the part has no
                // entry yet.
                viewModel.transcripts[value.partId] = (viewModel.transcripts[value.partId] ?: "") + value.delta
                viewModel.response.value = viewModel.transcripts.values.joinToString("")
                viewModel.state.value = ListenState.THINKING
            }
            is OpenCodeEvent.PermissionAsked -> if (value.request.sessionId == viewModel.sessionId) when {
                // The setting defaults to false, so requests wait for the user unless auto-accept
                // is on, and auto-approval happens only when a client exists.
                viewModel.repository.preferences.getBoolean("auto_accept_permissions", false) -> viewModel.client?.let {
                    // Launched so that emit returns without waiting for the reply.
                    viewModel.scope.launch { PermissionOnceCoroutine(it, value.request)() }
                }
                else -> {
                    viewModel.pendingPermission.value = value.request
                    viewModel.state.value = ListenState.PERMISSION
                }
            } else Unit
            is OpenCodeEvent.SessionIdle -> if (value.sessionId == viewModel.sessionId && !viewModel.aborted) {
                // Set before speaking, so a repeated idle for the same run is skipped.
                viewModel.aborted = true
                // Trimming makes a whitespace-only reply count as missing.
                val text = viewModel.response.value.trim()
                if (text.isEmpty()) viewModel.showError(viewModel.context.getString(R.string.voice_response_missing)) else viewModel.replyJob = viewModel.scope.launch { speakText(viewModel, text) }
            }
            is OpenCodeEvent.SessionError -> if ((value.sessionId == null || value.sessionId == viewModel.sessionId) && !value.isAbort) {
                // The run failed: the idle the server sends after it has no reply to speak, and the message stays.
                viewModel.aborted = true
                // The server's message is preferred over the generic text.
                viewModel.showError(value.message ?: viewModel.context.getString(R.string.voice_error_stream))
            }
            is OpenCodeEvent.PermissionReplied -> if (value.sessionId == viewModel.sessionId && viewModel.pendingPermission.value?.id == value.requestId) viewModel.pendingPermission.value = null
            // The user's own message (the prompt the server echoes) is not part of the reply.
            is OpenCodeEvent.MessageUpdated -> if (value.info.sessionId == viewModel.sessionId && value.info.role == "user") viewModel.userMessageIds.add(value.info.id)
            OpenCodeEvent.ServerConnected, is OpenCodeEvent.SessionCreated, is OpenCodeEvent.SessionUpdated, is OpenCodeEvent.SessionStatusChanged, is OpenCodeEvent.QuestionAsked, is OpenCodeEvent.Unknown -> Unit
        }
    }
}
