/*
 * Writes each value a flow emits into the view model's uiState. caseIndex is fixed at construction
 * and picks what the value replaces: 0 sets the partial text, 1 removes a permission by id, 2 sets
 * the connection quality, and any other index replaces the whole message list. Each value is cast
 * to the type its case expects, so a value of another type makes emit throw ClassCastException.
 */
package app.chat

import com.dalvaro.andcode.core.api.ConnectionQuality
import kotlinx.coroutines.flow.FlowCollector

/** Flow collectors that write each emitted value into the view model; [caseIndex] selects the target. */
class ChatStateUpdater(val viewModel: ChatViewModel, val caseIndex: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> {
                viewModel.uiState.value = viewModel.uiState.value.copy(partialText = value as String)
            }
            1 -> {
                val id = value as String
                val state = viewModel.uiState
                // Retries until compareAndSet succeeds. An update another writer makes between the
                // read and the write is therefore kept, and the filter is run again on the newer
                // state.
                while (true) {
                    val current = state.value
                    if (state.compareAndSet(
                            current,
                            current.copy(
                                permissions = current.permissions.filter { it.id != id }
                            )
                        )
                    ) break
                }
            }
            2 -> {
                val quality = value as ConnectionQuality
                val state = viewModel.uiState
                while (true) {
                    val current = state.value
                    if (state.compareAndSet(
                            current,
                            current.copy(connectionQuality = quality)
                        )
                    ) break
                }
            }
            else -> {
                // The emitted list replaces the messages as a whole, so an empty list leaves no
                // messages.
                val messages = value as List<ChatMessage>
                val state = viewModel.uiState
                while (true) {
                    val current = state.value
                    if (state.compareAndSet(
                            current,
                            current.copy(messages = messages)
                        )
                    ) break
                }
            }
        }
    }
}
