package app.voice

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/** Body of the speech-state flow: announces the start, speaks [text] and cleans up when the flow closes. */
class RunCoroutine(
    private val holder: VoiceEngineHolder,
    private val text: String,
) {
        suspend operator fun invoke(scope: ProducerScope<SpeechState>) {
            scope.trySend(MessageSink)
            // The engine is read once, so the engine stopped on close is the one that was started.
            val engine = holder.engine
            val job = scope.launch {
                FlushCoroutine(engine, text, scope, holder)()
            }
            // Suspends until the flow closes or is cancelled, then cancels speech and stops the
            // engine.
            scope.awaitClose { job.cancel() ; engine.stop() }
        }
}
