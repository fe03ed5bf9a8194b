/*
 * Holds speech preferences: provider, Android engine, rate, pitch, and keys, voices and models for
 * two cloud services.
 */
package app.voice

data class TtsSettings(
    val provider: String,
    val androidEngine: String?,
    val speechRate: Float,
    val pitch: Float,
    val openAiApiKey: String,
    val openAiVoice: String,
    val openAiModel: String,
    val elevenLabsApiKey: String,
    val elevenLabsVoiceId: String,
    val elevenLabsModel: String
)
