package com.dalvaro.andcode

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.data.connection.ConnectionProfile
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Onboarding and the star prompt done, and [baseUrl] saved and selected as connection [id], as before MainActivity starts. */
fun AndCodeApplication.saveServer(id: String, name: String, baseUrl: String) {
    val profiles = listOf(ConnectionProfile(id, name, baseUrl))
    agentConfig.prefs.edit().putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), profiles)).commit()
    finishFirstStart()
    val connections = connections()
    connections.profilesState.value = connections.loadProfiles()
    connections.select(id)
}

/** The first WebView in [view]'s tree (the guest browser's page), or null. */
fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}

/** Onboarding and the star prompt done, as before MainActivity starts. */
fun AndCodeApplication.finishFirstStart() {
    agentConfig.prefs.edit().putBoolean("onboarding_completed", true).putBoolean("github_star_prompt_shown", true).commit()
}

/** Onboarding and the star prompt done (then [before] run) ahead of MainActivity: order it before the compose rule. */
fun onboardedRule(before: () -> Unit = {}) = object : ExternalResource() {
    override fun before() {
        (RuntimeEnvironment.getApplication() as AndCodeApplication).finishFirstStart()
        before()
    }
}

/**
 * Runs the main looper until [condition] holds (at most about 20 s), then lets Compose settle; on
 * timeout it fails with the calls [server] received.
 */
fun ComposeTestRule.await(server: LocalServer, condition: () -> Boolean) {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return waitForIdle()
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached; calls: ${server.paths()}")
}

/**
 * A condition for a polling wait: true once [this] server has had no new call over [polls] polls in a
 * row (about half a second for 50), as when the app's start has read all it reads.
 */
fun LocalServer.quietOver(polls: Int): () -> Boolean {
    var calls = -1
    var quiet = 0
    return { if (this.calls.size == calls) quiet++ else { calls = this.calls.size; quiet = 0 }; quiet >= polls }
}

/**
 * Saves [server] as connection [id] (then runs [before]) ahead of MainActivity: order it before the
 * compose rule. Afterwards the connection is unselected and the server closed.
 */
fun AndCodeApplication.savedServerRule(id: String, name: String, server: LocalServer, before: () -> Unit = {}) = object : ExternalResource() {
    override fun before() {
        saveServer(id, name, server.baseUrl)
        before()
    }

    override fun after() {
        connections().select(null)
        server.close()
    }
}

/** MainActivity started by a deep link to session [sessionId] of connection [runtimeId], as a notification starts it. */
fun AndCodeApplication.mainActivityOpening(sessionId: String, runtimeId: String) = AndroidComposeTestRule(
    ActivityScenarioRule<MainActivity>(Intent(this, MainActivity::class.java).putExtra("target_session_id", sessionId).putExtra("runtime_id", runtimeId)),
) { rule -> var activity: MainActivity? = null; rule.scenario.onActivity { activity = it }; activity!! }
