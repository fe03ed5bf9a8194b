/*
 * Runs periodicRefresher for the view model while the owner's lifecycle is at least STARTED, and
 * restarts it each time the lifecycle returns to STARTED.
 */
package app.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import app.chat.SessionViewModel

internal suspend fun lifecycleCollector(
    lifecycleOwner: LifecycleOwner,
    viewModel: SessionViewModel
) {
    val lifecycle = lifecycleOwner.lifecycle
    // An already destroyed lifecycle returns at once without collecting.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        periodicRefresher(viewModel)
    }
}
