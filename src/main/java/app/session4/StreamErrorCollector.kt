/*
 * Copies each streamError emission into the current stateFlow value, changing only its streamError
 * and keeping every other field.
 */
package app.session4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

private class StreamErrorCollector(
    private val owner: ProviderStatusManager
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        owner.stateStore.streamErrorFlow.collectLatest { streamError ->
            owner.stateFlow.value = owner.stateFlow.value.copy(streamError = streamError)
        }
    }
}
