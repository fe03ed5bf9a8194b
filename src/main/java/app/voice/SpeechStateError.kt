/*
 * Carries a failure message as a SpeechState, which SpeechRepository maps to FAILED.
 */
package app.voice

data class SpeechStateError(
    val message: String
) : SpeechState {
    override fun toString(): String = "Error(message=$message)"
}
