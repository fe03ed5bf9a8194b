/*
 * Turns text to be spoken into an OkHttp POST for one of two cloud speech services. Each factory
 * holds its options and a base URL. Paths are appended by plain string concatenation, so the base
 * URL needs its trailing slash. The body is a JSON object built with kotlinx.serialization and
 * sent with the shared jsonMediaType.
 */
package app.voice

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds OpenAI speech requests (POST v1/audio/speech, MP3 back) under [baseUrl]. */
class OpenAiRequestFactory(
    private val options: OpenAiTtsOptions,
    private val baseUrl: String = "https://api.openai.com/",
) : RequestFactory {
    override fun buildRequest(str: String): Request {
        // The text goes in as a JSON string value, so any quotes or line breaks in it are escaped
        // by the builder rather than breaking the body.
        val body = buildJsonObject {
            put("model", options.model)
            put("voice", options.voice)
            put("input", str)
            put("response_format", "mp3")
        }
        // The key travels as a bearer token in the Authorization header.
        return Request.Builder()
            .url(baseUrl + "v1/audio/speech")
            .header("Authorization", "Bearer ${options.apiKey}")
            .post(body.toString().toRequestBody(jsonMediaType))
            .build()
    }
}

/** Builds ElevenLabs requests (POST v1/text-to-speech/{voice}, MP3 back) under [baseUrl]. */
class ElevenLabsRequestFactory(
    private val options: ElevenLabsTtsOptions,
    private val baseUrl: String = "https://api.elevenlabs.io/",
) : RequestFactory {
    override fun buildRequest(str: String): Request {
        val body = buildJsonObject {
            put("text", str)
            put("model_id", options.model)
        }
        // The voice id becomes the last path segment, so an empty id leaves the path ending in a
        // slash.
        return Request.Builder()
            .url(baseUrl + "v1/text-to-speech/" + options.voiceId)
            .header("xi-api-key", options.apiKey)
            .header("Accept", "audio/mpeg")
            .post(body.toString().toRequestBody(jsonMediaType))
            .build()
    }
}
