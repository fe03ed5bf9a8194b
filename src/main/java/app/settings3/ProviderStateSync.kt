/*
 * Collects the update-event flow for as long as the calling coroutine runs, handing each value to
 * StateUpdateAction.
 */
package app.settings3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import app.runtime.UpdateEvent

/** Collects [flow] into the view model's UI state. */
internal class ProviderStateSync(
    private val flow: StateFlow<UpdateEvent?>,
    private val viewModel: ReposViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(StateUpdateAction(viewModel, 1))
    }
}
