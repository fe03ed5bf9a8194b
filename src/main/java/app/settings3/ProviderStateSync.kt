package app.settings3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** Collects [flow] into the view model's UI state. */
internal class ProviderStateSync(
    private val flow: StateFlow<List<ProviderAuthDialogState>>,
    private val viewModel: ReposViewModel,
) {
    /**
     * Collecting a StateFlow never ends normally; this suspends until the calling coroutine is
     * cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect { providers ->
            viewModel.uiState.update { it.copy(providers = providers) }
        }
    }
}
