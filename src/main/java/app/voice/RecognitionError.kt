/*
 * Carries a failure message and optional numeric code as a recognition event.
 */
package app.voice

data class RecognitionError(
    val message: String,
    val code: Int?,
) : RecognitionEvent {
    override fun toString(): String = "Error(message=$message, code=$code)"
}
