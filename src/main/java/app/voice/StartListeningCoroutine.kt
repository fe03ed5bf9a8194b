/*
 * Owns the recognizer lifetime for one listening session through the manager's recognizer field,
 * which holds at most the current instance.
 */
package app.voice

import android.content.Intent
import android.speech.SpeechRecognizer
import android.util.Log
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay

/**
 * Runs one listening session: drops any previous recognizer, starts a new one on the
 * main thread and forwards its [RecognitionEvent] values into this channel until it closes.
 */
internal suspend fun ProducerScope<RecognitionEvent>.startListening(manager: SpeechRecognizerManager, language: String) {
    Log.d(
        "SpeechRecognizerManager",
        "startListening called, isAvailable=" + SpeechRecognizer.isRecognitionAvailable(manager.context)
    )
    // A failure while tearing down the old recognizer is logged and ignored, so the new session
    // still starts.
    val previous = manager.recognizer
    if (previous != null) {
        try {
            previous.cancel()
            previous.destroy()
        } catch (e: Exception) {
            Log.w("SpeechRecognizerManager", "Failed to clean up previous recognizer", e)
        }
        manager.recognizer = null
    }
    delay(300L)
    // Created from the application context, then stored on the manager so a later call can cancel
    // it.
    val recognizer = SpeechRecognizer.createSpeechRecognizer(manager.context.applicationContext)
    manager.recognizer = recognizer
    recognizer.setRecognitionListener(RecognitionEventListener(this, manager))
    val intent = Intent("android.speech.action.RECOGNIZE_SPEECH")
    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
    intent.putExtra("android.speech.extra.LANGUAGE", language)
    intent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", language)
    // Partial results feed onPartialResults; MAX_RESULTS asks for up to three matches, the first
    // plus at most two alternatives.
    intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true)
    intent.putExtra("android.speech.extra.MAX_RESULTS", 3)
    intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 3000)
    intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 3000)
    // Starting is posted to the main thread while this coroutine goes on to await closing.
    Dispatchers.Main.dispatch(EmptyCoroutineContext, StartListeningTask(recognizer, intent, this, manager))
    // Runs when the listener or task closes the channel or the collector cancels, releasing the
    // recognizer and clearing the manager field.
    awaitClose {
        recognizer.cancel()
        recognizer.destroy()
        manager.recognizer = null
    }
}
