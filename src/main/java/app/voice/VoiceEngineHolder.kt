/*
 * Keeps the current speech engine, built from a TTS configuration, and swaps it when reconfigured.
 * The configuration type picks the on-device engine or a cloud engine, and cloud engines share one
 * HTTP client.
 */
package app.voice

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

class VoiceEngineHolder(
    context: Context,
    configuration: TtsConfig = AndroidTtsOptions(),
) {
    /**
     * The application context is kept, not the caller's context.
     */
    val appContext: Context = context.applicationContext
    private val httpClient = OkHttpClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Volatile makes a swapped engine visible to threads that read it without the lock.
     */
    @Volatile var engine: VoiceSessionApi = createEngine(configuration)
        private set

    @Synchronized fun reconfigure(configuration: TtsConfig) {
        val old = engine
        engine = createEngine(configuration)
        // The new engine is published before the old one is stopped, which cuts off any utterance
        // still playing on it.
        old.stop()
    }

    private fun createEngine(configuration: TtsConfig): VoiceSessionApi = when (configuration) {
        is AndroidTtsOptions -> TtsEngine(appContext, configuration)
        is OpenAiTtsOptions -> CloudTtsEngine(appContext, httpClient, OpenAiRequestFactory(configuration))
        is ElevenLabsTtsOptions -> CloudTtsEngine(appContext, httpClient, ElevenLabsRequestFactory(configuration))
    }

    /** What is speaking now; stopping it ends the current utterance (the next speak reconfigures). */
    val playback: VoiceSessionApi get() = engine
}
