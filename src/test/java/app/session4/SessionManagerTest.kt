/*
 * Drives the session monitor against a local server whose /global/event endpoint streams
 * server-sent event frames, and checks what reaches the monitor's callbacks and its uiState.
 * monitor() writes a one-connection profile, the selected id and a stored unread set into
 * preferences. It then builds the manager with deferreds that the first matching callback
 * completes, so each test can await a single event. events() queues frames before the monitor
 * connects. The stall test instead holds the stream open, sends frames one at a time, and replaces
 * the manager's clock and pass timing by reflection so that simulated minutes pass at once. The
 * last test goes through the application's own monitor and inspects the notifications it posts.
 */
package app.session4

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.agent.status.ConnectionManager
import app.diagnostics.StallDiagnosis
import app.runtime.LocalConnection
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import serialization.connection.AgentConfig
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** Job 26: the session monitor follows the selected server's events and raises notifications. */
@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LocalServer()
    /**
     * The Default dispatcher runs the manager's work on background threads, so the tests wait on
     * deferreds, flows and polling rather than stepping a test dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val config = AgentConfig(context.getSharedPreferences("session-manager-test", Context.MODE_PRIVATE))

    @After
    fun stop() {
        scope.cancel()
        server.close()
    }

    /**
     * Sets a 15-second ceiling on each test, so every unbounded await or polling loop inside run()
     * is cut off by it.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking { withTimeout(15_000) { block() } }

    /**
     * Frames are joined into one body, each as a "data: " line followed by a blank line; two
     * frames A and B give "data: A\n\ndata: B\n\n".
     */
    private fun events(vararg frames: String) = server.stream(
        "/global/event",
        frames.joinToString("") { "data: $it\n\n" },
    )

    /**
     * Each deferred defaults to a fresh one that nobody awaits, so a test passes in only the ones
     * it checks. complete has no effect once a value is set, so only the first matching callback
     * counts.
     */
    private fun monitor(
        permission: CompletableDeferred<Triple<PermissionRequest, String?, String?>> = CompletableDeferred(),
        idle: CompletableDeferred<Triple<String, String?, String?>> = CompletableDeferred(),
        error: CompletableDeferred<String?> = CompletableDeferred(),
    ): SessionManager {
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        config.prefs.edit()
            .putString("connections", """[{"id":"p","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
            .putString("selected_connection", "p")
            .putStringSet("unread_sessions", setOf("old", " "))
            .commit()
        val connections = ConnectionManager(config, LocalConnection(context), emptyList())
        return SessionManager(
            connections,
            scope,
            permissionCallback = { request, title, runtime -> permission.complete(Triple(request, title, runtime)) },
            sessionIdleCallback = { id, title, runtime -> idle.complete(Triple(id, title, runtime)) },
            errorCallback = { _, message, _, _ -> error.complete(message) },
            questionCallback = null,
            completionCallback = { _: String, _: String?, _: StallDiagnosis, _: String? -> },
            storage = config,
            strings = StringResources(context),
        )
    }

    @Test
    fun permissionAndFinishedSessionOfTheSelectedServerAreReported() = run {
        // The title has surrounding spaces; the callbacks are expected to receive it trimmed to
        // "Fix the build".
        server.on("GET", "/session/s1", 200, """{"id":"s1","title":"  Fix the build "}""")
        events(
            """{"type":"permission.asked","properties":{"id":"perm1","sessionID":"s1","permission":"bash","patterns":["ls"]}}""",
            """{"type":"session.idle","properties":{"sessionID":"s1"}}""",
        )
        val permission = CompletableDeferred<Triple<PermissionRequest, String?, String?>>()
        val idle = CompletableDeferred<Triple<String, String?, String?>>()
        val manager = monitor(permission, idle)

        // Destructures the first permission callback into its request, session title and runtime;
        // the runtime is the connection id "p".
        val (request, title, runtime) = permission.await()
        assertEquals("perm1", request.id)
        assertEquals("Fix the build", title)
        assertEquals("p", runtime)
        assertEquals(Triple("s1", "Fix the build", "p"), idle.await())
        // The stored unread set survives, blank ids dropped, and the finished session joins it.
        val state = manager.uiState.first { "s1" in it.completedSessionIds }
        assertEquals(setOf("old", "s1"), state.completedSessionIds)
        assertTrue("s1" in state.settledSessionIds)
    }

    @Test
    fun childSessionsAndAbortsStaySilent() = run {
        // A sub-agent session finishes, then a top-level one is aborted and another fails.
        server.on("GET", "/session/child", 200, """{"id":"child","title":"Sub task","parentID":"root"}""")
        // root has no parentID while child points at it, so child is a sub-agent session and root
        // is top-level.
        server.on("GET", "/session/root", 200, """{"id":"root","title":"Root"}""")
        events(
            """{"type":"session.idle","properties":{"sessionID":"child"}}""",
            """{"type":"session.error","properties":{"sessionID":"root","error":{"name":"MessageAbortedError","data":{"message":"stopped"}}}}""",
            """{"type":"session.error","properties":{"sessionID":"root","error":{"name":"APIError","data":{"message":"quota exceeded"}}}}""",
            // The server then settles the failed session (status idle, then idle), after a stop once more as
            // its last tool call ends; later another one finishes.
            """{"type":"session.status","properties":{"sessionID":"root","status":{"type":"idle"}}}""",
            """{"type":"session.idle","properties":{"sessionID":"root"}}""",
            """{"type":"session.status","properties":{"sessionID":"root","status":{"type":"idle"}}}""",
            """{"type":"session.idle","properties":{"sessionID":"root"}}""",
            """{"type":"session.idle","properties":{"sessionID":"other"}}""",
        )
        // Registered before monitor() connects, so the lookup for "other" is in place by the time
        // its idle frame is handled.
        server.on("GET", "/session/other", 200, """{"id":"other","title":"Other"}""")
        val idle = CompletableDeferred<Triple<String, String?, String?>>()
        val error = CompletableDeferred<String?>()
        val manager = monitor(idle = idle, error = error)

        // The first error reported is the APIError; the MessageAbortedError before it is expected
        // to raise no error callback.
        assertEquals("quota exceeded", error.await())
        // The first finish reported is the other session's: the failed one settles without one.
        assertEquals("other", idle.await().first)
        // Reads value directly: the idle for "other" is the last frame, after all of root's
        // frames, so by then root is expected to be settled.
        val state = manager.uiState.value
        assertTrue("root" in state.settledSessionIds && "root" !in state.activeSessionIds)
        // No activity log entry carries the abort's message "stopped".
        assertTrue(state.activityLog.none { it.detail == "stopped" })
    }

    @Test
    fun dismissedPermissionLeavesThePendingList() = run {
        // The frame is queued before the /session/s2 reply is registered; both are in place before
        // monitor() connects.
        events("""{"type":"permission.asked","properties":{"id":"perm2","sessionID":"s2","permission":"edit","patterns":[]}}""")
        server.on("GET", "/session/s2", 200, """{"id":"s2","title":"Edit"}""")
        val permission = CompletableDeferred<Triple<PermissionRequest, String?, String?>>()
        val manager = monitor(permission)
        permission.await()
        // The callback completing does not show the permission is in uiState yet, so this waits
        // for it before dismissing.
        manager.uiState.first { state -> state.permissions.any { it.id == "perm2" } }

        manager.dismissPermission("perm2")
        // Reads value straight after the call, so the removal is expected to be applied by the
        // time dismissPermission returns.
        assertTrue(manager.uiState.value.permissions.none { it.id == "perm2" })
    }


    // A run that stalled and settled leaves its stall timer and notice behind only until the next health pass, so the
    // session's next run, long after, is not taken for the old one (stopped and muted at once). The monitor's clock and
    // pass interval are set through reflection so the minutes pass at once.
    @Test
    fun aLaterRunOfASessionStartsItsStallWindowAfresh() = run {
        // hold keeps /global/event open with no frames, so each event below is pushed with send at
        // the moment the test chooses.
        server.hold("/global/event")
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        server.on("GET", "/session/s1", 200, """{"id":"s1","title":"Long job"}""")
        server.on("GET", "/session/s1/message", 200, "[]")
        server.on("GET", "/session/s2", 200, """{"id":"s2","title":"Waits"}""")
        // No selected_connection is stored here; the connection is selected explicitly, after the
        // timing fields are replaced.
        config.prefs.edit().putString("connections", """[{"id":"p","name":"Desk","baseUrl":"${server.baseUrl}"}]""").commit()
        val connections = ConnectionManager(config, LocalConnection(context), emptyList())
        val stalled = CopyOnWriteArrayList<String>()
        val finished = CopyOnWriteArrayList<String>()
        val manager = SessionManager(
            connections, scope, permissionCallback = null,
            sessionIdleCallback = { id, _, _ -> finished += id }, errorCallback = null, questionCallback = null,
            completionCallback = { id: String, _: String?, _: StallDiagnosis, _: String? -> stalled += id },
            storage = config, strings = StringResources(context),
        )
        // The fake clock starts at 1,000,000 ms; adding 6 × 60,000 = 360,000 ms moves it six
        // minutes without waiting.
        val now = AtomicLong(1_000_000L)
        // Writes a private field by reflection, so this relies on fields named clock,
        // initialDelayMs and healthIntervalMs that accept these value types.
        fun set(name: String, value: Any) = SessionManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(manager, value)
        set("clock", { now.get() })
        set("initialDelayMs", 0L)
        set("healthIntervalMs", 50L)
        // Selection follows the field writes, so any monitoring that selection starts runs with
        // the replaced clock and intervals.
        assertTrue(connections.selectConnection("p"))
        // Polls every 10 ms; only the test-wide timeout bounds it.
        suspend fun until(condition: () -> Boolean) { while (!condition()) delay(10) }
        // s2 waits on a permission the whole time, so every pass checks it.
        val passes = { server.calls.count { it.path == "/session/s2/message" } }
        // Takes a snapshot of the count and waits for two more passes, so at least one whole pass
        // has run after the preceding step.
        suspend fun twoMorePasses() = passes().let { seen -> until { passes() >= seen + 2 } }
        server.send("/global/event", """{"type":"permission.asked","properties":{"id":"perm9","sessionID":"s2","permission":"bash","patterns":[]}}""")
        server.send("/global/event", """{"type":"session.status","properties":{"sessionID":"s1","status":{"type":"busy"}}}""")
        // s1's first message fetch shows that the busy run is being watched.
        until { server.calls.any { it.path == "/session/s1/message" } }
        twoMorePasses()
        // Six silent minutes: the first run is reported stalled once, then it finishes.
        now.addAndGet(6 * 60_000L)
        until { "s1" in stalled }
        server.send("/global/event", """{"type":"session.idle","properties":{"sessionID":"s1"}}""")
        // Waits for the idle callback so the first run is settled before the passes that should
        // clear its stall state.
        until { "s1" in finished }
        twoMorePasses()
        // Eleven minutes later the session runs again.
        now.addAndGet(11 * 60_000L)
        // After 11 more minutes the clock reads 1,000,000 + 17 × 60,000 = 2,020,000 ms. A stall
        // window kept from the first run would therefore already count this new busy run as
        // stalled.
        server.send("/global/event", """{"type":"session.status","properties":{"sessionID":"s1","status":{"type":"busy"}}}""")
        manager.uiState.first { "s1" in it.activeSessionIds }
        twoMorePasses()
        assertTrue("s1" in manager.uiState.value.activeSessionIds)
        // The stall callback fired for the first run only; a second entry would mean the new run
        // inherited the old window.
        assertEquals(1, stalled.count { it == "s1" })
    }

    // Through the application's own monitor: its callbacks post the notifications (permission with its replies; an error of no session does not end the monitoring).
    @Test
    fun applicationPostsPermissionAndCompletionNotifications() {
        // Uses the application instance, so the monitor and notification callbacks under test are
        // the application's own rather than a hand-built manager.
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        // Grants the notification permission through the Robolectric shadow before any event can
        // arrive.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        server.on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build"}""")
        // An error the server ties to no session comes between the two.
        events(
            """{"type":"permission.asked","properties":{"id":"perm1","sessionID":"s1","permission":"bash","patterns":["ls"]}}""",
            """{"type":"session.error","properties":{"error":{"name":"ProviderAuthError","data":{"message":"key rejected"}}}}""",
            """{"type":"session.idle","properties":{"sessionID":"s1"}}""",
        )
        // The profile goes into the application's own config and is then reloaded into
        // profilesState, so desk is known before it is selected.
        app.agentConfig.prefs.edit().putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""").commit()
        val connections = app.connections()
        connections.profilesState.value = connections.loadProfiles()
        assertTrue(connections.selectConnection("desk"))

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // This test does not run inside run(), so it bounds its own wall-clock polling at 15
        // seconds.
        val end = System.currentTimeMillis() + 15_000
        while (posted.allNotifications.size < 3 && System.currentTimeMillis() < end) Thread.sleep(20)
        // Clears the selection once three notifications are posted or the time is up.
        connections.selectConnection(null)

        // The permission notification is the only one with three actions.
        val permission = posted.allNotifications.single { it.actions?.size == 3 }
        val failed = posted.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Session failed" }
        assertEquals("key rejected", failed.extras.getString(Notification.EXTRA_TEXT))
        val completed = posted.allNotifications.single { it.extras.getString(Notification.EXTRA_TEXT) == "The agent finished its work." }
        assertEquals("Fix the build", permission.extras.getString(Notification.EXTRA_TITLE))
        // The pending intent of action index 1 carries the permission, session and runtime ids.
        val once = shadowOf(permission.actions[1].actionIntent).savedIntent
        assertEquals(listOf("perm1", "s1", "desk"), listOf("permission_id", "session_id", "runtime_id").map { once.getStringExtra(it) })
        // The completion notification's content intent targets session s1 on runtime desk.
        val open = shadowOf(completed.contentIntent).savedIntent
        assertEquals("s1" to "desk", open.getStringExtra("target_session_id") to open.getStringExtra("runtime_id"))
    }
}
