package app.coroutines

import app.chat.ChatUiState
import app.session4.RuntimeActivityState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps or filters upstream values according to [mode]
 * before passing them to [downstream].
 */
class MappingCollector<T>(
    val downstream: FlowCollector<Any?>,
    val mode: Int
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each mode expects one upstream type, and a value of another type fails the cast with
        // ClassCastException. Any mode outside 0..5 maps streamError.
        when (mode) {
            0 -> {
                // Map: check activeSessionIds isNotEmpty
                val state = value as RuntimeActivityState
                downstream.emit(state.activeSessionIds.isNotEmpty())
            }
            1 -> {
                // Map: check activeSessionIds isNotEmpty
                val state = value as RuntimeActivityState
                downstream.emit(state.activeSessionIds.isNotEmpty())
            }
            2 -> {
                // Filter: check non-null
                if (value != null) {
                    downstream.emit(value)
                }
            }
            3 -> {
                // Map: pair sessionId and isRunning
                val state = value as ChatUiState
                downstream.emit(Pair(state.sessionId, state.isRunning))
            }
            4 -> {
                // Map: isRunning
                val state = value as ChatUiState
                downstream.emit(state.isRunning)
            }
            5 -> {
                // Map: pair sessionId and messages
                val state = value as ChatUiState
                downstream.emit(Pair(state.sessionId, state.messages))
            }
            else -> {
                // Map: streamError
                val state = value as RuntimeActivityState
                downstream.emit(state.streamError)
            }
        }
    }
}
