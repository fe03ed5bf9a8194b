/*
 * Carries an interim transcript as a recognition event, printed as PartialResult.
 */
package app.voice

data class PartialRecognitionResult(val text: String) : RecognitionEvent {
    override fun toString(): String = "PartialResult(text=$text)"
}
