package com.dalvaro.andcode

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.chat.SessionViewModel
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import notifications.PushNotificationController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What comes into the running app from outside: a notification's tap reaches MainActivity as a new intent. */
@RunWith(RobolectricTestRunner::class)
class EntryPointsTest {
    private fun server(session: String, title: String, text: String) = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        on("GET", "/session/$session", 200, """{"id":"$session","title":"$title","directory":"/w"}""")
        on("GET", "/session/$session/message", 200, """[{"info":{"id":"m-$session","sessionID":"$session","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t-$session","type":"text","text":"$text"}]}]""")
    }
    private val shown = server("s1", "Fix the build", "build it")
    private val other = server("s9", "Write docs", "document it")
    private val app get() = RuntimeEnvironment.getApplication() as AndCodeApplication

    /** Two saved servers, the first one selected, before the activity starts. */
    @get:Rule(order = 0)
    val connections = object : ExternalResource() {
        override fun before() {
            app.finishFirstStart()
            val profiles = listOf(ConnectionProfile("p", "shown", shown.baseUrl), ConnectionProfile("q", "other", other.baseUrl))
            app.agentConfig.prefs.edit().putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), profiles)).commit()
            app.connections().profilesState.value = app.connections().loadProfiles()
            app.connections().select("p")
            // Applies the global snapshot writes left unapplied (by this rule or an earlier test class), so the composition can become idle.
            androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        }

        override fun after() {
            app.connections().select(null)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() {
        shown.close()
        other.close()
    }

    // Jobs 1 and 26: tapping the notification of a session that finished on another server, while the app runs and shows the first one (a new intent), opens that session on its server.
    @Test
    fun aNotificationOfAnotherServersSessionOpensItThere() {
        compose.await(shown) { (compose.activity.viewModelStore["chat-p"] as SessionViewModel?)?.ui?.value?.historyLoaded == true }
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        app.notificationController().notifySessionCompleted("s9", "Write docs", "q")
        // A later notification of another session keeps its own tap: the first one still opens its session.
        app.notificationController().notifySessionCompleted("s1", "Fix the build", "p")
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(PushNotificationController.notificationId("s9", "completed"))
        val tap = shadowOf(posted.contentIntent).savedIntent
        compose.runOnUiThread {
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(compose.activity, tap)
        }
        compose.await(other) { compose.onAllNodesWithText("document it").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("q", app.connections().selectedFlow.value?.id)
        assertEquals("s9", (compose.activity.viewModelStore["chat-q"] as SessionViewModel).ui.value.sessionId)
    }
}
