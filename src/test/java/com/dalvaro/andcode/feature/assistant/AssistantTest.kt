package com.dalvaro.andcode.feature.assistant

import android.Manifest
import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.voice.AssistantVoiceSession
import app.voice.ListenState
import app.voice.UtteranceCallback
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.R
import com.dalvaro.andcode.SpeechEngines
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import com.dalvaro.andcode.onboardedRule
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowVoiceInteractionService
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Job 43: the assistant is shown through the voice interaction service, sends what it hears to the
 * assistant's OpenCode session, speaks the reply and answers permission requests by voice.
 */
@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val calls = CopyOnWriteArrayList<String>()

    /** The app is the phone's assistant (the role, as the system's settings record it) before MainActivity starts. */
    @get:Rule(order = 0)
    val assistantRole = onboardedRule {
        Settings.Secure.putString(app.contentResolver, "voice_interaction_service", ComponentName(app, AndCodeVoiceInteractionService::class.java).flattenToString())
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Released once a prompt reached the server: the event stream then sends [events]. */
    private val prompted = CountDownLatch(1)
    private var events = ""
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            val call = "${exchange.requestMethod} ${exchange.requestURI.path}"
            calls += "$call ${exchange.requestBody.readBytes().toString(Charsets.UTF_8)}"
            val (status, body) = when {
                call == "GET /global/health" -> 200 to """{"healthy":true,"version":"1.4.2"}"""
                call == "GET /global/event" -> {
                    exchange.responseHeaders.add("Content-Type", "text/event-stream")
                    exchange.sendResponseHeaders(200, 0)
                    prompted.await(10, TimeUnit.SECONDS)
                    exchange.responseBody.write(events.toByteArray())
                    exchange.responseBody.flush()
                    Thread.sleep(5_000)
                    exchange.close()
                    return@createContext
                }
                call == "POST /session" -> 200 to """{"id":"s9","title":"Voice"}"""
                call.endsWith("/prompt_async") -> 204.also { prompted.countDown() } to ""
                call.startsWith("POST /session/s9/permissions/") -> 200 to "true"
                else -> 404 to """{"error":"not found"}"""
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        start()
    }

    // Runs what the test's windows (the voice session's, MainActivity's) left queued for Compose's UI dispatcher: left
    // there, it never runs, and the compose tests that follow in this JVM never get idle.
    @After
    fun stop() { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); server.stop(0) }

    /** The assistant talks to the saved server "desk". */
    private fun assistantOnDesk() {
        app.agentConfig.prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"http://127.0.0.1:${server.address.port}/"}]""")
            .putString("assistant_runtime_id", "desk")
            .commit()
        val connections = app.connections()
        connections.profilesState.value = connections.loadProfiles()
    }

    /** One event of the global stream, which the server sends wrapped with its directory. */
    private fun frame(json: String) = "data: {\"directory\":\"/w\",\"payload\":$json}\n\n"

    private val engines = SpeechEngines()

    /** Runs the main thread until [condition] holds (at most 20 s). */
    private fun until(condition: () -> Boolean) = engines.runUntil(20_000, condition)

    /** Says [text] to the recognizer the session listens with (it starts after a pause). */
    private fun say(text: String) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val results = Bundle().apply { putStringArrayList("results_recognition", arrayListOf(text)) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        ShadowLooper.idleMainLooper()
    }

    /** The system shows the assistant the service asked for: a session of the session service, created, then shown in its window. */
    private fun showSession(args: Bundle): AssistantVoiceSession {
        val session = Robolectric.buildService(AssistantSessionService::class.java).create().get().onNewSession(args) as AssistantVoiceSession
        shadowOf(session).create()
        session.show(args, 0)
        ShadowLooper.idleMainLooper()
        return session
    }

    @Test
    fun voiceButtonShowsTheAssistantWhichSendsWhatItHearsAndSpeaksTheReply() {
        assistantOnDesk()
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        events = frame("""{"type":"message.part.updated","properties":{"part":{"id":"p1","sessionID":"s9","messageID":"m1","type":"text","text":"Two files"}}}""") +
            frame("""{"type":"message.part.delta","properties":{"sessionID":"s9","messageID":"m1","partID":"p1","field":"text","delta":" changed."}}""") +
            frame("""{"type":"session.idle","properties":{"sessionID":"s9"}}""")
        val service = Robolectric.buildService(AndCodeVoiceInteractionService::class.java).create().get()
        ShadowVoiceInteractionService.setActiveService(ComponentName(app, AndCodeVoiceInteractionService::class.java))
        service.onReady()
        // The app holds the assistant role, so Settings' "Default assistant app" (MainActivity.openAssistantSettings)
        // asks the service to show the assistant.
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.onNode(hasText("Voice and wake word") and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasText("Default assistant app") and hasClickAction()).performScrollTo().performClick()
        ShadowLooper.idleMainLooper()
        val args = shadowOf(service).lastSessionBundle!!

        val session = showSession(args)
        assertEquals(ListenState.LISTENING, session.state.value)
        say("what changed")
        assertTrue(until { ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText } == "Two files changed." })
        // The request's id names no OpenCode session: the first prompt starts the assistant's own session.
        assertEquals(listOf("POST /session", "POST /session/s9/prompt_async"), calls.filter { it.startsWith("POST") }.map { it.split(' ').take(2).joinToString(" ") })
        assertTrue(calls.any { it.startsWith("POST /session/s9/prompt_async") && "what changed" in it })
        assertTrue(until { session.state.value == ListenState.DONE })
        // The session's window shows what was heard and the reply.
        compose.onNodeWithText("what changed").assertExists()
        compose.onNodeWithText("Two files changed.").assertExists()
        session.onHide()
        session.onDestroy()
        service.onShutdown()
    }

    // Tapping to talk while the reply is read cuts it short and listens, with no error (the platform reports the cut utterance as stopped).
    @Test
    fun tappingToTalkDuringTheReplyListensWithoutAnError() {
        assistantOnDesk()
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        events = frame("""{"type":"message.part.updated","properties":{"part":{"id":"p1","sessionID":"s9","messageID":"m1","type":"text","text":"A long answer."}}}""") +
            frame("""{"type":"session.idle","properties":{"sessionID":"s9"}}""")
        val session = showSession(Bundle())
        say("explain")
        // Runs the main thread one task at a time until the engine has started the reply.
        val looper = shadowOf(Looper.getMainLooper())
        val initialised = mutableSetOf<TextToSpeech>()
        val end = System.currentTimeMillis() + 20_000
        while (!session.speaking && System.currentTimeMillis() < end) {
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { tts -> if (initialised.add(tts)) shadowOf(tts).onInitListener?.onInit(TextToSpeech.SUCCESS) }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        assertTrue(session.speaking)
        val utterance = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).utteranceProgressListener as UtteranceCallback

        session.startListening()
        utterance.onStop(utterance.utteranceId, true)
        ShadowLooper.idleMainLooper()
        assertEquals(ListenState.LISTENING, session.state.value)
        assertNull(session.errorMessage.value)
        session.onDestroy()
    }

    // Job 45: "Read answers aloud" switched off (what the voice page's switch writes), the reply is shown, not spoken.
    @Test
    fun replyIsNotSpokenWithReadingAloudOff() {
        assistantOnDesk()
        app.settingsStore().setTtsEnabled(false)
        // The server echoes the prompt as the user's message first; only the agent's reply is shown.
        events = frame("""{"type":"message.updated","properties":{"info":{"id":"u1","sessionID":"s9","role":"user","time":{"created":1}}}}""") +
            frame("""{"type":"message.part.updated","properties":{"part":{"id":"pu","sessionID":"s9","messageID":"u1","type":"text","text":"build it"}}}""") +
            frame("""{"type":"message.part.updated","properties":{"part":{"id":"p1","sessionID":"s9","messageID":"m1","type":"text","text":"Built."}}}""") +
            frame("""{"type":"session.idle","properties":{"sessionID":"s9"}}""")
        val session = showSession(Bundle())
        say("build it")
        assertTrue(until { session.state.value == ListenState.DONE })
        assertEquals("Built.", session.response.value)
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText })
        session.onDestroy()
    }

    // A failed run: the server's message stays shown after the session settles (a permission asked later ends the wait).
    @Test
    fun serverErrorStaysShownAfterTheSessionSettles() {
        assistantOnDesk()
        events = frame("""{"type":"session.error","properties":{"sessionID":"s9","error":{"name":"APIError","data":{"message":"quota exceeded"}}}}""") +
            frame("""{"type":"session.status","properties":{"sessionID":"s9","status":{"type":"idle"}}}""") +
            frame("""{"type":"session.idle","properties":{"sessionID":"s9"}}""") +
            frame("""{"type":"permission.asked","properties":{"id":"q2","sessionID":"s9","permission":"bash","patterns":["ls"]}}""")
        val session = showSession(Bundle())
        say("deploy")
        assertTrue(until { session.pendingPermission.value != null })
        assertEquals("quota exceeded", session.errorMessage.value)
        session.onDestroy()
    }

    @Test
    fun permissionIsAnsweredBySpeechAndUnclearAnswersAskAgain() {
        assistantOnDesk()
        events = frame("""{"type":"permission.asked","properties":{"id":"q1","sessionID":"s9","permission":"bash","patterns":["rm -r build"]}}""")
        val session = showSession(Bundle())
        say("clean the build")
        assertTrue(until { session.state.value == ListenState.PERMISSION })
        assertEquals("q1", session.pendingPermission.value?.id)

        session.startListening()
        say("hmm, maybe later")
        assertEquals(app.getString(R.string.voice_permission_not_understood), session.errorMessage.value)
        assertTrue(calls.none { it.startsWith("POST /session/s9/permissions/") })

        session.startListening()
        say("yes, always")
        assertTrue(until { session.pendingPermission.value == null })
        val reply = calls.single { it.startsWith("POST /session/s9/permissions/q1") }
        assertTrue(reply, reply.endsWith("""{"response":"always","remember":true}"""))
        assertEquals(ListenState.THINKING, session.state.value)
        session.onDestroy()
    }

    @Test
    fun readyServiceListensForTheWakeWordOnlyWithTheMicrophoneAndTheRole() {
        app.settingsStore().setWakeWordEnabled(true)
        app.settingsStore().setWakeWordModelLanguage("ja")
        Settings.Secure.putString(app.contentResolver, "voice_interaction_service", ComponentName(app, AndCodeVoiceInteractionService::class.java).flattenToString())
        // Without the microphone permission listening is switched off.
        Robolectric.buildService(AndCodeVoiceInteractionService::class.java).create().get().onReady()
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(app.settingsStore().settingsFlow.value.wakeWordEnabled)

        app.settingsStore().setWakeWordEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Robolectric.buildService(AndCodeVoiceInteractionService::class.java).create().get().onReady()
        val started = shadowOf(app).nextStartedService
        assertEquals(WakeWordService::class.java.name, started.component?.className)
        assertEquals("ja", started.getStringExtra(WakeWordService.EXTRA_LANGUAGE))
        assertTrue(app.settingsStore().settingsFlow.value.wakeWordEnabled)
    }
}
