package app.voice

import app.agent.status.PermissionMode
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.PermissionRequest

/** Approves an automatically accepted permission request once; a failed reply is ignored. */
class PermissionOnceCoroutine(
    private val repository: SessionClient,
    private val request: PermissionRequest,
) {
        suspend operator fun invoke() {
            // Errors are discarded, so a failed auto-approval shows no error and changes no state.
            runCatching {
                repository.replyPermission(request.sessionId, request.id, PermissionMode.ONCE, remember = false)
            }
        }
}
