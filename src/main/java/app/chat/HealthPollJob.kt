/*
 * After a five-second wait, polls the connection's health for as long as the UI error still
 * classifies as a transient connection error, and stops once a message sync succeeds. It makes at
 * most 20 attempts, with the delay doubling up to 30 seconds. The owner's interruptSent flag is
 * reset on every exit path.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeHealth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HealthPollJob(private val owner: ChatViewModel) {
    suspend fun run(scope: CoroutineScope) {
        try {
            delay(5000L)
            val client = owner.connection ?: return
            val errorMsg = owner.uiState.value.errorMessage
            if (errorMsg == null || ErrorClassifier.classify(errorMsg) != ChatOptions.TRANSIENT_CONNECTION) {
                owner.interruptSent = false
                return
            }
            var backoff = 3000L
            for (i in 0 until 20) {
                // A failing health request counts as unhealthy
                val health: OpenCodeHealth? = runCatching { client.health() }.getOrNull()
                if (health != null && health.healthy) {
                    // Polling ends only when the sync reports success; a failed sync keeps the
                    // loop going.
                    if (ChatViewModel.syncMessages(owner, client)) return
                }
                // A cleared or non-transient error means recovery happened elsewhere, so polling
                // stops.
                val currentError = owner.uiState.value.errorMessage ?: return
                if (ErrorClassifier.classify(currentError) != ChatOptions.TRANSIENT_CONNECTION) return
                delay(backoff)
                // Delays run 3, 6, 12 and 24 seconds, then stay at 30 for the remaining attempts.
                backoff = (backoff * 2).coerceAtMost(30000L)
            }
        } finally {
            owner.interruptSent = false
        }
    }
}
