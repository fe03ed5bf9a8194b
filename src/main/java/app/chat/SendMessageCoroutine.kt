/*
 * Builds a coroutine body that runs viewModel.diagnoseStalledRun with the repository, text and
 * timestamp, and then resets viewModel.retryScheduled to false whether that call returns or fails.
 */
package app.chat

import app.agent.status.AssistantRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

fun sendMessageCoroutine(
    viewModel: SessionViewModel,
    repository: AssistantRepository,
    text: String,
    timestamp: Long,
): suspend CoroutineScope.() -> Unit = {
    try {
        viewModel.diagnoseStalledRun(repository, text, timestamp)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops, while other exceptions are
        // swallowed here.
        throw e
    } catch (e: Exception) {
        // Failures are ignored; the flag is still cleared below.
    } finally {
        viewModel.retryScheduled = false
    }
}
