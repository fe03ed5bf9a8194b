/*
 * Posts a permission notification for request p1 in session s1 while a LocalServer stands in as
 * the connection's server. It then fires one of the notification's action intents and checks what
 * reached /session/s1/permissions/p1 and whether the notification stays up. postPermission must
 * run before press. It grants the notification permission, stubs the routes, saves a connection
 * "desk" whose baseUrl is the server and loads it, so the controller can resolve "desk". press
 * polls the server's recorded calls, because the reply may not have reached the server when the
 * main looper goes idle.
 */
package com.dalvaro.andcode.core.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.core.api.PermissionRequest
import notifications.PushNotificationController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 27: a reply button of a permission notification answers the request on its server and takes the notification down. */
@RunWith(RobolectricTestRunner::class)
class PermissionActionReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val server = LocalServer()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Must equal the id the controller posts under for request p1, or getNotification(id) finds
     * nothing.
     */
    private val id = PushNotificationController.notificationId("p1", "permission")

    @After
    fun stop() = server.close()

    private fun postPermission() {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        server.on("POST", "/session/s1/permissions/p1", 200, "true")
        app.agentConfig.prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
            .commit()
        val connections = app.connections()
        // Pushes the freshly saved profiles into the live state, so "desk" resolves without
        // waiting for a reload.
        connections.profilesState.value = connections.loadProfiles()
        app.notificationController().notifyPermissionRequest(PermissionRequest("p1", "s1", "bash"), "Fix", "desk")
    }

    /** Sends the notification's [button] and waits until the server got the reply and the job ended. */
    private fun press(button: Int) {
        // If no notification was posted under id, getNotification returns null and this line
        // throws, so postPermission must come first.
        shadowOf(manager).getNotification(id).actions[button].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s and ends quietly on timeout, leaving the assertions to
        // report the failure.
        while (server.calls.none { it.path == "/session/s1/permissions/p1" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Gives the work after the server's answer time to finish, so the failure test does not
        // check too early that the notification stayed.
        Thread.sleep(300)
    }

    @Test
    fun alwaysReplyReachesTheServerAndClearsTheNotification() {
        postPermission()
        assertNotNull(shadowOf(manager).getNotification(id))
        // Reject, once, always: the third button answers "always" and remembers it.
        press(2)
        // The server records the call before it answers; the notification goes once the answer is in.
        val gone = System.currentTimeMillis() + 10_000
        while (shadowOf(manager).getNotification(id) != null && System.currentTimeMillis() < gone) Thread.sleep(20)
        assertNull(shadowOf(manager).getNotification(id))
        val call = server.calls.single { it.path == "/session/s1/permissions/p1" }
        assertEquals("POST", call.method)
        assertEquals("""{"response":"always","remember":true}""", call.body)
    }

    @Test
    fun aFailedReplyLeavesTheNotificationUp() {
        postPermission()
        // Registered after postPermission's 200 stub; the test relies on this later answer being
        // the one served.
        server.on("POST", "/session/s1/permissions/p1", 500, """{"error":"gone"}""")
        press(1)
        // Exactly one call: after the 500 answer, no second attempt arrives within press's wait.
        assertEquals(1, server.calls.count { it.path == "/session/s1/permissions/p1" })
        assertNotNull(shadowOf(manager).getNotification(id))
    }
}
