package app.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class DelayedClearTask(private val viewModel: RemoteConnectionViewModel) {
    suspend fun run() {
        delay(viewModel.getClearDelayMillis())
        // A finished message is set only if a delete is still flagged after the delay. The job
        // slot is always cleared.
        if (viewModel.getLastOperationStateFlow().value.isDeleting) {
            viewModel.getLastOperationStateFlow().update {
                it.copy(
                    isDeleting = false,
                    message = viewModel.getString(R.string.delete_finished),
                )
            }
        }
        viewModel.setLoadJob(null)
    }
}
