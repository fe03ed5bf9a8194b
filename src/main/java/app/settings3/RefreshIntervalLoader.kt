package app.settings3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Loads the operation state and the refresh interval into the view model state, falling back on failure. */
internal class RefreshIntervalLoader(
    private val viewModel: ReposViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each lookup fails independently; a failed state becomes null.
        val state = runCatching { viewModel.onOperationChange() }.getOrNull()
        val interval = runCatching { viewModel.onRetry() }.getOrDefault(0L)
        // A negative value is clamped, e.g. -5 becomes 0.
        val intervalHours = interval.coerceAtLeast(0L)
        viewModel.uiState.update { it.copy(rollbackVersion = state, freeBytes = intervalHours) }
    }
}
