/*
 * Carries the best transcript, its confidence and the remaining candidate transcripts as a
 * recognition event.
 */
package app.voice

data class RecognitionResult(
    val text: String,
    val confidence: Float,
    val alternatives: List<String>,
) : RecognitionEvent {
    override fun toString(): String =
        "Result(text=$text, confidence=$confidence, alternatives=$alternatives)"
}
