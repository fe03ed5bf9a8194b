/*
 * Cancels a wake word request when the service's active assistant still equals its phrase after a
 * five-second delay.
 */
package app.install

import android.util.Log
import com.dalvaro.andcode.feature.wakeword.cancelWakeWordRequest
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import kotlinx.coroutines.delay

internal object ActiveAssistantTimeout {
    private const val ACTIVE_ASSISTANT_TIMEOUT_MS = 5000L

    suspend fun await(
        service: WakeWordService,
        phrase: String,
    ) {
        delay(ACTIVE_ASSISTANT_TIMEOUT_MS)
        // Any other value returns without logging or cancelling.
        if (service.activeAssistant != phrase) return
        Log.e("WakeWordService", "Timed out waiting for the active assistant")
        cancelWakeWordRequest(phrase)
    }
}
