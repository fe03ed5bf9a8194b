/*
 * Copies the list's first visible item index into the given state each time it changes, suspending
 * until the calling coroutine is cancelled.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

class SessionFlowCollector(
    private val listState: LazyListState,
    private val target: MutableState<Int>,
) {
    suspend operator fun CoroutineScope.invoke() {
        snapshotFlow { listState.firstVisibleItemIndex }
            .collect { index ->
                target.value = index
            }
    }
}
