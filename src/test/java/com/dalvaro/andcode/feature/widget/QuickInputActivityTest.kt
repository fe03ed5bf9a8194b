/*
 * Robolectric tests drive QuickInputActivity against a LocalServer that answers scripted HTTP
 * routes and records every request in server.calls. Before each test, selectDesk stores one
 * connection profile pointing at that server and selects it. The view helpers locate widgets by
 * walking the content tree. Because sends finish on other threads, until pumps the main looper
 * while polling a condition. Each test then checks the recorded requests, the status text, and
 * whether the popup is finishing after set amounts of looper time.
 */
package com.dalvaro.andcode.feature.widget

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.util.concurrent.TimeUnit

/** Job 46: the quick input popup sends one typed or spoken prompt to a new session, reports it and closes. */
@RunWith(RobolectricTestRunner::class)
class QuickInputActivityTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val server = LocalServer()

    @Before
    fun selectDesk() {
        // These routes are registered before selectConnection runs, and that call must return true
        // or setup fails.
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        // commit() writes synchronously, so loadProfiles on the next lines reads this JSON.
        app.agentConfig.prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
            .commit()
        val connections = app.connections()
        // profilesState is refreshed by hand so that the "desk" id exists when it is selected.
        connections.profilesState.value = connections.loadProfiles()
        assertTrue(connections.selectConnection("desk"))
    }

    @After
    fun stop() = server.close()

    /**
     * Depth-first walk: a ViewGroup is descended into but never returned itself. For example, a
     * layout holding an EditText and a Button yields only the EditText when asked for EditText.
     */
    private fun <T : View> ViewGroup.all(type: Class<T>): List<T> =
        (0 until childCount).map { getChildAt(it) }.flatMap { if (it is ViewGroup) it.all(type) else listOfNotNull(it.takeIf(type::isInstance)?.let(type::cast)) }

    private fun QuickInputActivity.views(): ViewGroup = findViewById<ViewGroup>(android.R.id.content)!!

    /**
     * single throws if no button, or more than one, shows this text.
     */
    private fun QuickInputActivity.button(text: Int) = views().all(Button::class.java).single { it.text == getString(text) }

    /** The status line: the text view that is neither the input nor a button. */
    private fun QuickInputActivity.status() = views().all(TextView::class.java).single { it !is EditText && it !is Button }

    /** Runs the main thread until [condition] holds (at most 10 s). */
    private fun until(condition: () -> Boolean): Boolean {
        // Each round idles the main looper 20 ms, then sleeps 10 ms so background work can
        // advance. The last check is returned, so a timeout yields false and the caller's
        // assertTrue fails.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return condition()
    }

    @Test
    fun typedPromptStartsATitledSessionAndThePopupCloses() {
        server.on("POST", "/session", 200, """{"id":"s5","title":"Quick"}""")
        server.on("POST", "/session/s5/prompt_async", 204, "")
        val activity = Robolectric.buildActivity(QuickInputActivity::class.java).setup().get()
        // The surrounding spaces are trimmed by the activity. The prompt body holds the whole
        // trimmed text, while the title is "Quick: " plus a shortened form ending in an ellipsis.
        activity.views().all(EditText::class.java).single().setText("  fix the failing build on the main branch  ")
        activity.button(R.string.voice_popup_send).performClick()

        assertTrue(until { activity.status().text == app.getString(R.string.voice_popup_status_success) })
        val created = server.calls.single { it.method == "POST" && it.path == "/session" }
        assertTrue(created.body, created.body.contains(""""title":"Quick: fix the failing build on the…""""))
        assertTrue(server.calls.single { it.path == "/session/s5/prompt_async" }.body.contains(""""text":"fix the failing build on the main branch""""))
        // Success is shown first, and the popup finishes only after a further 1.5 s of looper
        // time.
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1_500, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun spokenPromptWaitsForTheMicrophoneAndAFailedSendIsShownBeforeClosing() {
        // Session creation fails here, so no prompt route exists and no prompt request may be
        // sent.
        server.on("POST", "/session", 500, """{"error":"down"}""")
        val activity = Robolectric.buildActivity(QuickInputActivity::class.java).setup().get()
        activity.button(R.string.voice_popup_speak).performClick()
        // Without the microphone it asks for it first and listens only once it is granted.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The result is delivered by hand with the activity's REQUEST_CODE, and only after this
        // does a recognizer exist.
        activity.onRequestPermissionsResult(QuickInputActivity.REQUEST_CODE, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

        recognizer.triggerOnPartialResults(Bundle().apply { putStringArrayList("results_recognition", arrayListOf("run the")) })
        val input = activity.views().all(EditText::class.java).single()
        assertEquals("run the", input.text.toString())
        // The final result replaces the partial text and starts the send without a press of Send.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList("results_recognition", arrayListOf("run the tests")) })
        assertEquals("run the tests", input.text.toString())

        // Formatting with an empty argument gives the message prefix, so any error detail after it
        // still matches.
        assertTrue(until { activity.status().text.startsWith(app.getString(R.string.voice_popup_status_error, "")) })
        assertTrue(server.calls.none { it.path.endsWith("/prompt_async") })
        // An error stays up longer than a success does: the popup is still open after 1.5 s and
        // finishing by 3 s.
        ShadowLooper.idleMainLooper(1_500, TimeUnit.MILLISECONDS)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1_500, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
    }
}
