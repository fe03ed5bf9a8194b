/*
 * Tests SpeechRecognizerManager through startListening, run inside a channelFlow collected on the
 * main dispatcher. listen launches that collection and advances the main looper 400 ms so a
 * recognizer exists. It then checks the requested language and that the session is still open.
 * Each test fires the shadow recognizer's callbacks, idles the looper, and compares the collected
 * events. A result or an error closes the flow, and toList then hands over every event of that
 * session at once.
 */
package app.voice

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.util.concurrent.TimeUnit

/** Job 45: dictation listens with the platform recognizer and reports partial and final text. */
@RunWith(RobolectricTestRunner::class)
class SpeechRecognitionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = SpeechRecognizerManager(context)
    /**
     * Shared by every session in a test. Events are appended only when a session's flow completes,
     * because toList returns the whole list at the end.
     */
    private val events = mutableListOf<RecognitionEvent>()

    /** Starts one listening session on the main thread and returns the recognizer it created. */
    private fun listen(): SpeechRecognizer {
        val job = CoroutineScope(Dispatchers.Main).launch {
            events += channelFlow<RecognitionEvent> { startListening(manager, "en-US") }.toList()
        }
        // 400 ms lets the delayed start create the recognizer before it is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        assertEquals("en-US", shadowOf(recognizer).lastRecognizerIntent.getStringExtra("android.speech.extra.LANGUAGE"))
        // An active job shows that the flow has not ended before any callback fired.
        assertTrue(job.isActive)
        return recognizer
    }

    /**
     * "results_recognition" is the platform's SpeechRecognizer.RESULTS_RECOGNITION key, the list
     * of heard texts with the best first.
     */
    private fun matches(vararg text: String) = Bundle().apply { putStringArrayList("results_recognition", arrayListOf(*text)) }

    @Test
    fun partialThenFinalText() {
        val recognizer = listen()
        shadowOf(recognizer).triggerOnPartialResults(matches("hel"))
        // "confidence_scores" lines up with the matches: "hello" gets 0.9 and becomes the result,
        // and "hallo" is kept as an alternative.
        shadowOf(recognizer).triggerOnResults(matches("hello", "hallo").apply { putFloatArray("confidence_scores", floatArrayOf(0.9f, 0.1f)) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PartialRecognitionResult("hel"), RecognitionResult("hello", 0.9f, listOf("hallo"))), events)
        // The session ends with the result and releases its recognizer.
        assertTrue(shadowOf(recognizer).isDestroyed)
        // Ending the session also clears the manager's recognizer field.
        assertNull(manager.recognizer)
    }

    @Test
    fun errorsEndTheSessionWithTheirMessage() {
        // Three sessions run in turn, each with its own recognizer. A no-match error and an empty
        // result bundle both report code 7, each with its own message. An unlisted code 42 gets
        // the unknown-error message with the code filled in.
        shadowOf(listen()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        shadowOf(listen()).triggerOnResults(Bundle())
        shadowOf(listen()).triggerOnError(42)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(
                RecognitionError(context.getString(R.string.speech_error_no_match), 7),
                RecognitionError(context.getString(R.string.speech_error_no_result), 7),
                RecognitionError(context.getString(R.string.speech_error_unknown, 42), 42),
            ),
            events,
        )
    }
}
