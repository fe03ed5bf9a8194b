/*
 * Exercises CloudTtsEngine against a JDK HttpServer on the loopback address. The server records
 * each request as one string made of method, path, Authorization header and body. It answers with
 * 64 bytes and the status held in the status field. The speak helper runs sendMessage on the IO
 * dispatcher while pumping the main looper, so the shadowed MediaPlayer's callbacks run and
 * playback can finish. The server is stopped after each test.
 */
package app.voice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** Jobs 43 and 45: replies are read aloud; a cloud voice fetches the audio and plays it. */
@RunWith(RobolectricTestRunner::class)
class CloudTtsEngineTest {
    private val requests = mutableListOf<String>()
    private var status = 200
    /**
     * Port 0 lets the system pick a free port. The engine's base URL reads that port back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests += "${exchange.requestMethod} ${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Authorization")} " +
                exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val audio = ByteArray(64) { it.toByte() }
            // The declared length matches the 64 bytes written, so the client reads a complete
            // body.
            exchange.sendResponseHeaders(status, audio.size.toLong())
            exchange.responseBody.use { it.write(audio) }
            exchange.close()
        }
        start()
    }
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The request factory builds requests with key "key", voice "alloy" and model
     * "gpt-4o-mini-tts", sent to the local server.
     */
    private val engine = CloudTtsEngine(
        context,
        OkHttpClient(),
        OpenAiRequestFactory(OpenAiTtsOptions("key", "alloy", "gpt-4o-mini-tts"), "http://127.0.0.1:${server.address.port}/"),
    )
    /**
     * Set by the callback passed to sendMessage, which the engine calls when playback starts.
     */
    private var started = false

    @After
    fun stop() = server.stop(0)

    /** Speaks [text], letting the player's main-thread callbacks run until it is done. */
    private fun speak(text: String): Boolean {
        // MediaInfo(200, 10) describes a 200 ms clip that is ready after 10 ms, so playback ends
        // within the time pumped below.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 10) }
        val result: Deferred<Boolean> = CoroutineScope(Dispatchers.IO).async { engine.sendMessage(text, QueueMode.FLUSH) { started = true } }
        val end = System.currentTimeMillis() + 10_000
        // Advances the main looper in 50 ms steps until the call completes or 10 seconds pass.
        // await then returns the result or rethrows its failure.
        while (!result.isCompleted && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        return runBlocking { result.await() }
    }

    @Test
    fun fetchesAndPlaysTheAudio() {
        assertTrue(speak("Hello there"))
        assertTrue(started)
        assertEquals(
            listOf("""POST /v1/audio/speech Bearer key {"model":"gpt-4o-mini-tts","voice":"alloy","input":"Hello there","response_format":"mp3"}"""),
            requests,
        )
        // The audio file is removed after playing.
        assertTrue(context.cacheDir.listFiles().orEmpty().none { it.name.startsWith("tts-") })
    }

    @Test
    fun failedRequestsAndStoppedEnginesSpeakNothing() {
        // A 500 reply makes speaking fail, and the request is still recorded.
        status = 500
        assertFalse(speak("Hello"))
        status = 200
        // A stopped engine returns false without sending anything. One recorded request in total
        // proves the second call made none.
        engine.stop()
        assertFalse(speak("Hello"))
        assertFalse(started)
        assertEquals(1, requests.size)
    }
}
