/*
 * Wraps an Android TextToSpeech instance so coroutines can speak text and get true only when the
 * utterance finishes. sendMessage runs requests one at a time under a mutex, waits for the engine
 * to be ready, queues the text, and suspends until UtteranceCallback, a timeout or a cancellation
 * resolves it. start bumps a generation counter so that requests made before it are dropped. stop
 * shuts the engine down and clears it.
 */
package app.voice

import android.content.Context
import android.speech.tts.TextToSpeech
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class TtsEngine(
    context: Context,
    @JvmField val config: AndroidTtsOptions
) : VoiceSessionApi {

    @JvmField @Volatile
    var ready = false

    @JvmField @Volatile
    var shutdownRequested = false

    /**
     * stop completes this with false, so waiters wake at once instead of running out the 3-second
     * timeout.
     */
    @JvmField val readyFlow = CompletableDeferred<Boolean>()
    val speakLock = Mutex()
    /**
     * Each start increments this counter. A request takes a snapshot of it and gives up once the
     * value differs, so calls made before a flush return false.
     */
    val generation = AtomicLong()
    val lock = Any()
    @JvmField var tts: TextToSpeech? = null

    init {
        // A blank package name counts as none, so the default engine is used.
        val pkg = config.enginePackage?.let { if (it.isBlank()) null else it }
        val listener = TtsInitListener(this)
        tts = if (pkg != null) {
            TextToSpeech(context, listener, pkg)
        } else {
            TextToSpeech(context, listener)
        }
    }

    suspend fun waitUntilReady(): Boolean = if (!ready) {
        // Waits at most 3000 ms. A timeout yields false, and so does readyFlow completing with
        // false.
        withTimeoutOrNull(3000) { readyFlow.await() } ?: false
    } else {
        true
    }

    override suspend fun sendMessage(
        text: String,
        mode: QueueMode,
        onStart: () -> Unit
    ): Boolean {
        // Flushing bumps the generation before the lock is taken, so requests already waiting on
        // speakLock see a new value and return false.
        if (mode == QueueMode.FLUSH) {
            start()
        }
        val requestId = generation.get()
        return speakLock.withLock {
            if (requestId != generation.get()) return@withLock false
            if (!waitUntilReady()) return@withLock false
            // An utterance that neither finishes nor fails within 120 s resolves to false.
            return@withLock withTimeoutOrNull(120_000) {
                suspendCancellableCoroutine { cont ->
                    val id = UUID.randomUUID().toString()
                    val callback = UtteranceCallback(
                        utteranceId = id,
                        onStartAction = onStart,
                        continuation = cont
                    )
                    // -1 means nothing was queued: a newer request came in or the engine is gone.
                    val immediateError = synchronized(lock) {
                        val engine = tts
                        // This check is repeated under lock because start may have run during the
                        // wait for readiness. Holding lock keeps start's stop from landing between
                        // this check and speak.
                        if (requestId != generation.get() || engine == null) {
                            -1
                        } else {
                            engine.setOnUtteranceProgressListener(callback)
                            engine.speak(
                                text,
                                if (mode == QueueMode.ADD) {
                                    TextToSpeech.QUEUE_ADD
                                } else {
                                    TextToSpeech.QUEUE_FLUSH
                                },
                                null,
                                id
                            )
                        }
                    }
                    if (immediateError == -1) {
                        cont.resume(false)
                    }
                    cont.invokeOnCancellation { tts?.stop() }
                }
            } ?: false
        }
    }

    override fun start() {
        synchronized(lock) {
            generation.incrementAndGet()
            tts?.stop()
        }
    }

    override fun stop() {
        shutdownRequested = true
        ready = false
        tts?.stop()
        tts?.shutdown()
        tts = null
        readyFlow.complete(false)
    }
}
