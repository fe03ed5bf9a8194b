/*
 * Runs an indexed action and folds its Result into the shared UI state. Success only clears the
 * busy flag. Failure also stores the exception message as the error.
 */
package app.ui

import kotlinx.coroutines.flow.update

class ErrorMessageUpdater(
    private val action: suspend (Int) -> Result<Unit>,
    private val index: Int,
    private val stateHolder: MessageSink,
) {
    suspend fun run() {
        val result = action(index)
        val success = result.isSuccess
        val atomic = stateHolder.state
        if (success) {
            atomic.update { previous -> previous.copy(isBusy = false) }
        }
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            // This runs inside update, so the message is computed again if the compare-and-set
            // retries after a concurrent change.
            atomic.update { prevError ->
                // Blank or missing messages fall back to the generic error string
                val updated = throwable.message?.takeIf { !it.isBlank() }
                    ?: stateHolder.resolveString(2131755062)
                prevError.copy(error = updated, isBusy = false)
            }
        }
    }
}
