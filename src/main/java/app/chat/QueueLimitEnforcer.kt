/*
 * Scrolls to the last row. Queued messages, pending permissions and pending questions are counted
 * as rows, and nothing happens when all are empty.
 */
package app.chat

internal suspend fun SessionViewModel.queueLimitEnforcer(
    backlog: List<MessageQueueItemUi>,
    sessionState: SessionUiState,
    strategy: SuspendLimiter
) {
    val total = backlog.size + sessionState.pendingPermissions.size + sessionState.pendingQuestions.size
    if (total > 0) {
        // Bring the last item into view.
        strategy.scrollToItem(total - 1)
    }
}
