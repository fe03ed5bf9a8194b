/*
 * Bridges recognizer callbacks into a coroutine channel as RecognitionEvent values. Lifecycle
 * callbacks send marker events and partial results stream text. Each final path sends one last
 * event and then closes the channel, which ends the awaiting producer. Sends use trySend, so a
 * full or closed channel drops the event instead of suspending.
 */
package app.voice

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import kotlinx.coroutines.channels.ProducerScope

class RecognitionEventListener(
    @JvmField val channel: ProducerScope<RecognitionEvent>,
    @JvmField val manager: SpeechRecognizerManager,
) : RecognitionListener {

    override fun onReadyForSpeech(bundle: Bundle?) {
        channel.trySend(ReadyForSpeech)
    }

    override fun onBeginningOfSpeech() {
        channel.trySend(BeginningOfSpeech)
    }

    override fun onEndOfSpeech() {
        channel.trySend(EndOfSpeech)
    }

    override fun onBufferReceived(bs: ByteArray?) {
    }

    override fun onRmsChanged(f: Float) {
    }

    /**
     * Codes 1 through 9 each get their own localized message; any other code is formatted into a
     * generic message, so code 12 still yields an error event.
     */
    override fun onError(i: Int) {
        val res = manager.context
        val message = when (i) {
            1 -> res.getString(2131756213)
            2 -> res.getString(2131756212)
            3 -> res.getString(2131756209)
            4 -> res.getString(2131756217)
            5 -> res.getString(2131756211)
            6 -> res.getString(2131756219)
            7 -> res.getString(2131756214)
            8 -> res.getString(2131756210)
            9 -> res.getString(2131756216)
            else -> res.getString(2131756220, i)
        }
        channel.trySend(RecognitionError(message, i))
        channel.close()
    }

    /**
     * The first match becomes the text and the rest become alternatives; confidence falls back to
     * 0 when scores are missing or empty, so three matches with no scores give confidence 0 and
     * two alternatives.
     */
    override fun onResults(bundle: Bundle?) {
        val matches = bundle?.getStringArrayList("results_recognition")
        val scores = bundle?.getFloatArray("confidence_scores")
        if (!matches.isNullOrEmpty()) {
            channel.trySend(
                RecognitionResult(
                    text = matches[0],
                    confidence = scores?.getOrNull(0) ?: 0f,
                    alternatives = matches.drop(1),
                )
            )
        } else {
            channel.trySend(
                RecognitionError(
                    manager.context.getString(2131756215),
                    SpeechRecognizer.ERROR_NO_MATCH,
                )
            )
        }
        channel.close()
    }

    override fun onPartialResults(bundle: Bundle?) {
        val matches = bundle?.getStringArrayList("results_recognition")
        if (!matches.isNullOrEmpty()) {
            channel.trySend(PartialRecognitionResult(text = matches[0]))
        }
    }

    override fun onEvent(i: Int, bundle: Bundle?) {
    }
}
