package app.voice

import java.util.Locale

/** Which engine speaks and how it is set up. */
sealed interface TtsConfig

/** The device's TextToSpeech; a null [enginePackage] takes the default engine. */
data class AndroidTtsOptions(
    @JvmField val enginePackage: String? = null,
    @JvmField val locale: Locale = Locale.getDefault(),
    @JvmField val speechRate: Float = 1.0f,
    @JvmField val pitch: Float = 1.0f,
) : TtsConfig

/** OpenAI's speech endpoint. */
data class OpenAiTtsOptions(val apiKey: String, val voice: String, val model: String) : TtsConfig

/** ElevenLabs' text-to-speech endpoint. */
data class ElevenLabsTtsOptions(val apiKey: String, val voiceId: String, val model: String) : TtsConfig

/** The engine [TtsSettings.provider] names ("android", "openai" or "elevenlabs"); Android for anything else. */
fun TtsSettings.toConfig(): TtsConfig = when (provider) {
    "openai" -> OpenAiTtsOptions(openAiApiKey, openAiVoice, openAiModel)
    "elevenlabs" -> ElevenLabsTtsOptions(elevenLabsApiKey, elevenLabsVoiceId, elevenLabsModel)
    else -> AndroidTtsOptions(androidEngine, Locale.getDefault(), speechRate, pitch)
}
