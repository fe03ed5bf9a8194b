package app.voice

import android.Manifest
import android.os.Bundle
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.chat.SessionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.await
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.mainActivityOpening
import com.dalvaro.andcode.savedServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * Job 45 from the app's start: in the chat of an open session the composer's microphone listens
 * with the platform recognizer, and what it hears fills the composer.
 */
@RunWith(RobolectricTestRunner::class)
class DictationFromMainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build","directory":"/w"}""")
        on("GET", "/session/s1/message", 200, "[]")
    }

    @get:Rule(order = 0)
    val connection = app.savedServerRule("p", "test", server) { shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO) }

    /** MainActivity started by a deep link to session s1, as its notification starts it. */
    @get:Rule(order = 1)
    val compose = app.mainActivityOpening("s1", "p")

    private fun await(condition: () -> Boolean) = compose.await(server, condition)

    private fun heard(vararg text: String) = Bundle().apply { putStringArrayList("results_recognition", arrayListOf(*text)) }

    @Test
    fun dictatedWordsFillTheComposer() {
        val chat = { compose.activity.viewModelStore["chat-p"] as SessionViewModel? }
        await { chat()?.ui?.value?.let { it.sessionId == "s1" && it.historyLoaded } == true }

        compose.onNodeWithTag("chat-voice").performClick()
        // The recognizer starts after a short pause (the chat's scope runs on the test's clock).
        compose.mainClock.advanceTimeBy(400)
        await { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertTrue(chat()!!.ui.value.isListening)
        recognizer.triggerOnPartialResults(heard("run the"))
        await { chat()!!.ui.value.partialText == "run the" }
        compose.onNodeWithTag("chat-message-input").assertTextEquals("run the")

        // Listening ends with the final result, which the composer keeps.
        recognizer.triggerOnResults(heard("run the unit tests"))
        await { !chat()!!.ui.value.isListening }
        compose.onNodeWithTag("chat-message-input").assertTextEquals("run the unit tests")
    }
}
