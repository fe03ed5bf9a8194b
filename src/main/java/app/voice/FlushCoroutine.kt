package app.voice

import com.dalvaro.andcode.R
import kotlinx.coroutines.channels.ProducerScope

/** Speaks [text] with the engine, reports the outcome to [sink] and then closes it. */
class FlushCoroutine(
    private val engine: VoiceSessionApi,
    private val text: String,
    private val sink: ProducerScope<SpeechState>,
    private val owner: VoiceEngineHolder,
) {
        suspend operator fun invoke() {
            // The speaking state comes from the engine callback; the boolean result then selects
            // Ok or Error.
            engine.sendMessage(
                text,
                QueueMode.FLUSH,
            ) { sink.trySend(SpeechStateSpeaking) }.let { if (it) sink.trySend(SpeechStateOk) else sink.trySend(SpeechStateError(owner.appContext.getString(R.string.voice_error_generic_tts))) }
            // Closing the sink ends the flow, which runs the awaitClose cleanup in RunCoroutine.
            sink.close()
        }
}
