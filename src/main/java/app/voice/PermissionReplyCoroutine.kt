/*
 * Sends the user's answer to a pending permission request and updates the shared state by the
 * outcome. Cancellation is rethrown rather than shown as an error, so a cancelled caller stops
 * cleanly.
 */
package app.voice

import com.dalvaro.andcode.R
import app.agent.status.PermissionMode
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlin.coroutines.cancellation.CancellationException

/** Sends the user's permission answer to OpenCode, then clears the pending request and goes back to thinking. */
class PermissionReplyCoroutine(
    private val connection: SessionClient,
    private val request: PermissionRequest,
    private val reply: PermissionMode,
    private val viewModel: AssistantVoiceSession,
) {
        suspend operator fun invoke() = runCatching {
            // The remember flag is true only for ALWAYS, so a ONCE answer is not stored.
            connection.replyPermission(request.sessionId, request.id, reply, reply == PermissionMode.ALWAYS)
        }.onSuccess {
            viewModel.pendingPermission.value = null
            viewModel.state.value = ListenState.THINKING
        }.onFailure {
            if (it is CancellationException) throw it
            // The exception message is preferred, with a generic text when it has none.
            viewModel.showError(it.message ?: viewModel.context.getString(R.string.voice_error_permission_reply))
        }
}
