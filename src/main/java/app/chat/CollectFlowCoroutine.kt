/*
 * Collects the view model's mapped UI state, skipping repeats and dropping stale values while the
 * collector is busy, and passes each value to a UiStateCollector.
 */
package app.chat

import app.common.UiStateCollector
import app.flow.MappedStateFlow
import app.session4.SessionSender
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun CollectFlowCoroutine(messages: SessionViewModel, onMessagesCleared: SessionSender) {
    MappedStateFlow(messages.uiStateView, 5)
        .distinctUntilChanged()
        .conflate()
        .collect(UiStateCollector(messages, 12, onMessagesCleared))
}
