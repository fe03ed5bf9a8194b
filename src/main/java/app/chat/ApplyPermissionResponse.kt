/*
 * Sends a permission reply on a background coroutine and folds the outcome into the session view
 * model's UI state. A true result removes the pending entry and notifies the view model. A false
 * result or a thrown error only sets actionError, so the request stays in the pending list and can
 * be answered again.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.agent.status.PermissionMode
import app.util.userMessage
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal fun applyPermissionResponse(
    scope: CoroutineScope,
    repository: AssistantRepository,
    request: PermissionRequest,
    response: PermissionMode,
    resolved: Boolean,
    viewModel: SessionViewModel,
    requestId: String,
) {
    // The function returns at once, and every state change happens later on the scope's
    // dispatcher.
    scope.launch {
        runCatching {
            repository.replyPermission(request.sessionId, request.id, response, resolved)
        }.onSuccess { applied ->
            if (applied) {
                // The request was handled, so it leaves the pending list.
                viewModel.uiState.update { state ->
                    state.copy(permissions = state.permissions.filter { it.id != requestId }, actionError = null)
                }
                // This call follows the list update, so it runs after the entry is gone from
                // permissions.
                viewModel.onPermissionResolved(requestId)
            } else {
                viewModel.uiState.update {
                    it.copy(actionError = "OpenCode could not apply that permission response")
                }
            }
        }.onFailure { e ->
            viewModel.uiState.update {
                it.copy(actionError = userMessage(e, "OpenCode operation failed"))
            }
        }
    }
}
