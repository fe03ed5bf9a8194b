/*
 * Sends a one-time permission reply and, only when the repository call succeeds and returns true,
 * reports the request id as resolved.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.agent.status.PermissionMode
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.CoroutineScope

class PermissionReplyCoroutine(private val repository: AssistantRepository, private val request: PermissionRequest, private val handler: ChatViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = runCatching {
            // runCatching captures any exception from the call, so a failure leaves the request
            // unresolved, just as a false result does, instead of propagating.
            repository.replyPermission(request.sessionId, request.id, PermissionMode.ONCE, false)
        }
        // Only a successful, accepted reply resolves the pending request
        if (result.isSuccess && result.getOrThrow()) {
            handler.onPermissionResolved.invoke(request.id)
        }
    }
}
