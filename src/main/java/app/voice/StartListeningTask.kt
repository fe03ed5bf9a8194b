/*
 * Starts recognition as a Runnable posted to the main thread.
 */
package app.voice

import android.content.Intent
import android.speech.SpeechRecognizer
import kotlinx.coroutines.channels.ProducerScope

class StartListeningTask(
    @JvmField val recognizer: SpeechRecognizer,
    @JvmField val intent: Intent,
    @JvmField val channel: ProducerScope<RecognitionEvent>,
    @JvmField val manager: SpeechRecognizerManager,
) : Runnable {
    override fun run() {
        try {
            recognizer.startListening(intent)
        } catch (e: Exception) {
            channel.trySend(
                RecognitionError(
                    manager.context.getString(2131756218, e.message),
                    null,
                )
            )
            channel.close()
        }
    }
}
