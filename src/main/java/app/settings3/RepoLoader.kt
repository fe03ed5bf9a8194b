/*
 * Fetches model names for one custom provider on the IO dispatcher and records the outcome in the
 * pending session draft: the fetching flag comes first, then either the joined models or an error.
 */
package app.settings3

import app.redaction.messageRedactions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class RepoLoader(private val store: SessionController, private val key: String, private val name: String) {
    suspend fun CoroutineScope.load() {
        store.pendingSession.update { draft -> draft?.copy(isFetching = true, fetchError = null) }
        // runCatching also catches cancellation, which is rethrown below instead of being shown as
        // an error.
        val result = runCatching { withContext(Dispatchers.IO) { store.modelFetcher.fetch(key, name) } }
        val models = result.getOrNull()
        if (models != null) {
            store.pendingJob = null
            // An empty list is treated as a failure, so [] sets the empty-fetch message, while [a,
            // b] sets models "a, b" and a count of 2.
            store.pendingSession.update { draft ->
                if (models.isEmpty()) draft?.copy(isFetching = false, fetchError = store.customProviderFetchEmptyMessage)
                else draft?.copy(models = models.joinToString(", "), fetchedModelCount = models.size, isFetching = false)
            }
        }
        result.exceptionOrNull()?.let { problem ->
            if (problem is CancellationException) throw problem
            store.pendingJob = null
            // Redact sensitive fragments before the message reaches the UI.
            val safeMessage = problem.message?.takeIf { it.isNotBlank() }?.let { raw ->
                var redacted = raw
                // Each pattern runs on the output of the previous one, so the order of
                // messageRedactions matters.
                for ((pattern, replacement) in messageRedactions) {
                    redacted = pattern.replace(redacted, replacement)
                }
                redacted
            }
            store.pendingSession.update { draft -> draft?.copy(isFetching = false, fetchError = listOf(store.customProviderFetchFailedMessage, safeMessage).joinToString("\n")) }
        }
    }
}
