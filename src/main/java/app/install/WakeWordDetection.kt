/*
 * Holds a detected phrase together with its confidence value.
 */
package app.install

internal data class WakeWordDetection(
    val phrase: String,
    val confidence: Float,
)
