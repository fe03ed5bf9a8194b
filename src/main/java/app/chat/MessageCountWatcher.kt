/*
 * Scrolls a lazy list to its last entry with animation, but only when there is at least one entry
 * and the hints flag is set.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal class MessageCountWatcher(
    private val items: List<Any?>,
    private val uiState: ChatUiState,
    private val showHints: MutableState<Boolean>,
    private val listState: LazyListState,
) {
    suspend fun run() {
        // The entry count adds items, permissions and pending questions; e.g. 3 + 1 + 1 gives 5,
        // so index 4 is the scroll target.
        val itemCount = items.size + uiState.permissions.size + uiState.pendingQuestions.size
        if (itemCount > 0 && showHints.value) {
            // Scroll to the last entry once there is content.
            listState.animateScrollToItem(itemCount - 1)
        }
    }
}
