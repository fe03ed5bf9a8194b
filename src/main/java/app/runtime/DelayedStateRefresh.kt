/*
 * Suspends in collectDebounced over the holder's refresh requests with a 250 ms delay, calling
 * refreshUiState.
 */
package app.runtime

import app.flow.collectDebounced

class DelayedStateRefresh(
    private val owner: RuntimeStateHolder,
) {
    suspend operator fun invoke() {
        collectDebounced(owner.refreshRequests, REFRESH_DELAY_MS, owner::refreshUiState)
    }

    private companion object {
        const val REFRESH_DELAY_MS = 250L
    }
}
