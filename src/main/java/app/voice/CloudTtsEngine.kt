/*
 * Speaks text by downloading audio over HTTP, writing it to a temp file and playing it with
 * MediaPlayer, one message at a time under a mutex. A shared generation counter, changed under
 * lock together with activeCall and cancelCallback, lets start() and stop() abandon whatever
 * request or playback is in flight. sendMessage captures the generation before waiting, and each
 * stage checks it before going on. stop() also sets stopped, so every later message returns false.
 */
package app.voice

import android.content.Context
import android.media.MediaPlayer
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class CloudTtsEngine(
    private val context: Context,
    httpClient: OkHttpClient,
    private val requestFactory: RequestFactory
) : VoiceSessionApi {
    /**
     * Derives a client with its own timeouts and leaves the passed client unchanged; the 90 s call
     * timeout bounds the whole exchange, including the 60 s read.
     */
    private val client = httpClient.newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .callTimeout(90, TimeUnit.SECONDS)
        .build()
    /**
     * Serializes sendMessage, so only one request or playback runs at a time.
     */
    private val mutex = Mutex()

    // Bumped on every cancel; work started under an older value is discarded.
    private val generation = AtomicLong()
    /**
     * Makes a generation check and the registration of a call or player atomic with respect to
     * start(), so a cancel cannot slip between them.
     */
    private val lock = Any()

    @Volatile
    private var activeCall: Call? = null
    @Volatile
    private var cancelCallback: (() -> Unit)? = null
    @Volatile
    private var stopped = false

    /**
     * Bumping the generation stops stages that check afterwards; cancelling the call and invoking
     * cancelCallback interrupts work already running.
     */
    override fun start() {
        synchronized(lock) {
            generation.incrementAndGet()
            activeCall?.cancel()
            activeCall = null
            cancelCallback?.invoke()
        }
    }

    /**
     * Set before start() so a caller waiting on the mutex sees it; it is never reset.
     */
    override fun stop() {
        stopped = true
        start()
    }

    /**
     * Returns true only when playback completes; being stopped, superseded, failing or timing out
     * gives false. FLUSH cancels current work first; other modes wait on the mutex.
     */
    override suspend fun sendMessage(text: String, mode: QueueMode, onStart: () -> Unit): Boolean {
        if (mode == QueueMode.FLUSH) {
            start()
        }
        // Captured before waiting: for example, if 3 is captured and a cancel bumps the generation
        // to 4 while this caller is queued, the check inside the lock returns false.
        val requestGeneration = generation.get()
        return mutex.withLock {
            if (stopped || requestGeneration != generation.get()) return@withLock false
            try {
                val request = requestFactory.buildRequest(text)
                val bytes = executeRequest(request, requestGeneration)
                // Rechecked because a cancel may arrive after the bytes but before playback
                // registers its callback.
                if (requestGeneration != generation.get()) return@withLock false
                playAudio(bytes, requestGeneration, onStart)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (e: Exception) {
                false
            }
        }
    }

    private suspend fun executeRequest(request: Request, requestGeneration: Long): ByteArray {
        return try {
            suspendCancellableCoroutine { continuation ->
                val call = client.newCall(request)
                val callback = object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The continuation may already be cancelled; resuming it again would
                        // throw.
                        if (continuation.isActive) continuation.resumeWithException(e)
                    }

                    // A non-success status or a missing body fails with the HTTP code; the body
                    // is read with the 25 MiB cap of readBodyBytes.
                    override fun onResponse(call: Call, response: Response) = response.use {
                        val body = response.body
                        val result = if (response.isSuccessful && body != null) {
                            runCatching { readBodyBytes(body) }
                        } else {
                            Result.failure(IOException("TTS request failed with HTTP " + response.code))
                        }
                        if (continuation.isActive) continuation.resumeWith(result)
                    }
                }
                // Under lock, a start() either runs first and the request is refused, or runs
                // after activeCall is set and cancels the call.
                synchronized(lock) {
                    if (requestGeneration != generation.get()) {
                        continuation.resumeWithException(IOException("TTS request was stopped"))
                    } else {
                        activeCall = call
                        call.enqueue(callback)
                    }
                }
                // Coroutine cancellation cancels the HTTP call; the resulting onFailure finds the
                // continuation inactive.
                continuation.invokeOnCancellation { call.cancel() }
            }
        } finally {
            // The mutex ensures no other request's call can be stored here when this clears it.
            activeCall = null
        }
    }

    private suspend fun playAudio(bytes: ByteArray, requestGeneration: Long, onStart: () -> Unit): Boolean {
        // NonCancellable ensures the file is created and written before the try whose finally
        // deletes it.
        val file = withContext(NonCancellable + Dispatchers.IO) {
            File.createTempFile("tts-", ".mp3", context.cacheDir).also { it.writeBytes(bytes) }
        }
        return try {
            // After 120 000 ms, playFile is cancelled, its handler releases the player, and the
            // result is false.
            withTimeoutOrNull(120_000L) {
                playFile(file, requestGeneration, onStart)
            } ?: false
        } finally {
            // Deletion runs even when the caller was cancelled.
            withContext(NonCancellable + Dispatchers.IO) { file.delete() }
        }
    }

    private suspend fun playFile(file: File, requestGeneration: Long, onStart: () -> Unit): Boolean = suspendCancellableCoroutine { continuation ->
        val player = MediaPlayer()
        // Only the first of completion, error, cancellation or a generation change releases the
        // player and resumes the caller.
        val finished = AtomicBoolean(false)
        player.setOnPreparedListener { preparedPlayer ->
            try {
                onStart()
                preparedPlayer.start()
            } catch (e: Throwable) {
                finish(finished, player, continuation, false)
            }
        }
        player.setOnCompletionListener { finish(finished, player, continuation, true) }
        player.setOnErrorListener { _, _, _ ->
            finish(finished, player, continuation, false)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        continuation.invokeOnCancellation { finish(finished, player, continuation, false) }
        synchronized(lock) {
            if (requestGeneration != generation.get()) {
                finish(finished, player, continuation, false)
                return@suspendCancellableCoroutine
            }
            // Lets start() end this playback; finish clears it.
            cancelCallback = { finish(finished, player, continuation, false) }
            try {
                player.setDataSource(file.absolutePath)
                player.prepareAsync()
            } catch (e: Throwable) {
                finish(finished, player, continuation, false)
            }
        }
    }

    // Releases the player and resumes the caller exactly once.
    private fun finish(
        finished: AtomicBoolean,
        player: MediaPlayer,
        continuation: CancellableContinuation<Boolean>,
        result: Boolean
    ) {
        if (finished.compareAndSet(false, true)) {
            cancelCallback = null
            runCatching { player.release() }
            if (continuation.isActive) continuation.resume(result)
        }
    }
}
