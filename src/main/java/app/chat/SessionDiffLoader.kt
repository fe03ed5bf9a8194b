/*
 * Loads a session diff for one message and stores it in the chat UI state. A failed request counts
 * as an empty diff. The state is updated only if the pending patchDiff still belongs to the
 * requested part. A compare-and-set loop keeps concurrent state changes from being lost.
 */
package app.chat

import app.agent.status.AssistantRepository
import app.agent.status.SessionClient

internal class SessionDiffLoader(
    private val viewModel: ChatViewModel,
    private val api: AssistantRepository,
    private val conversationId: String,
    private val messageId: String,
    private val request: SessionRequest,
) {
    suspend fun invoke() {
        val result = runCatching {
            api.sessionDiff(conversationId, request.target, messageId)
        }
        // A failed request is treated as an empty diff.
        val diff = result.getOrDefault(emptyList())
        val stateFlow = viewModel.uiState
        var expected: ChatUiState
        var next: ChatUiState
        // Retries until the state is replaced without a concurrent change in between.
        do {
            expected = stateFlow.value
            val current = expected
            val patch = current.patchDiff
            // If the current patchDiff is null, or its partId differs from request.id, the state
            // is left as it is. The loop then only confirms that nothing changed.
            next = if (patch?.partId != request.id) {
                current
            } else {
                current.copy(
                    patchDiff = if (diff.isEmpty()) {
                        UnavailablePart(request.id, request.files)
                    } else {
                        LoadedPart(request.id, request.files, diff)
                    }
                )
            }
        } while (!stateFlow.compareAndSet(expected, next))
    }
}
