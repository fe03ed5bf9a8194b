/*
 * After the view model's clear delay, marks a delete still in progress as finished and drops the
 * load job reference.
 */
package app.ui

import com.dalvaro.andcode.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class DelayedClearTask(private val viewModel: RemoteConnectionViewModel) {
    suspend fun run() {
        delay(viewModel.clearDelayMillis)
        // Checked only after the delay, so a delete flag already cleared meanwhile is left alone.
        if (viewModel.lastOperationStateFlow.value.isDeleting) {
            viewModel.lastOperationStateFlow.update {
                it.copy(
                    isDeleting = false,
                    error = viewModel.getString(R.string.delete_finished),
                )
            }
        }
        viewModel.loadJob = null
    }
}
