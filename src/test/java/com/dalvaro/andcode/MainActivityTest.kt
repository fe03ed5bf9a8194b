package com.dalvaro.andcode

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.coroutines.RequestHandler
import app.navigation.ChatDeepLink
import app.diagnostics.CrashHandler
import com.dalvaro.andcode.core.api.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1, 2 and 5 as the user meets them: the app starts as MainActivity through the application and its shell. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val snapshots = PendingSnapshotChanges()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val server = LocalServer()

    @After
    fun stop() = server.close()

    private val app get() = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val prefs get() = app.agentConfig.prefs

    /** Job 1: a first start opens on the start screen, with the star prompt over it. */
    @Test
    fun firstStartShowsTheStartScreen() {
        compose.onNodeWithText("Enjoying And Code?").assertIsDisplayed()
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Welcome to And Code").assertIsDisplayed()
    }

    /** Job 2: the start screen's choices lead to the on-device setup and to the server form; saving a server completes onboarding. */
    @Test
    fun onboardingChoicesLeadOnAndCompletingShowsTheChat() {
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Set up on this device").performClick()
        compose.onNodeWithText("On-device setup").assertIsDisplayed()
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Connect to a server").performClick()

        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        server.stream("/global/event", "")
        compose.onNodeWithText("Name").performTextInput("desk")
        compose.onNodeWithText("Server URL").performTextInput(server.baseUrl)
        compose.onNodeWithText("Test connection").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("1.4.0", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(prefs.getBoolean("onboarding_completed", false))
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitForIdle()

        assertTrue(prefs.getBoolean("onboarding_completed", false))
        assertEquals("desk", app.connections().selectedFlow.value?.displayName)
        compose.onNodeWithTag("chat-open-drawer").assertIsDisplayed()
    }

    /** Job 5: "Star" opens the repository page; "Later" defers the prompt, which a completed session offers once more. */
    @Test
    fun starPromptOpensTheRepositoryAndLaterReoffers() {
        compose.onNodeWithText("Star on GitHub").performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://github.com/example-user/and-code", opened.dataString)
        assertTrue(prefs.getBoolean("github_star_prompt_shown", false))
        assertTrue(compose.onAllNodes(hasText("Enjoying And Code?")).fetchSemanticsNodes().isEmpty())

        prefs.edit().putBoolean("github_star_prompt_deferred", true).apply()
        RequestHandler(app, 2)("Session", null, "s1")
        compose.onNodeWithText("Still finding And Code useful?").assertIsDisplayed()
        assertTrue(prefs.getBoolean("github_star_second_prompt_shown", false))
        compose.onNodeWithText("No thanks").performClick()
        RequestHandler(app, 2)("Session", null, "s2")
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText("Still finding And Code useful?")).fetchSemanticsNodes().isEmpty())
    }
}

/** Job 4: a crash written by CrashHandler is offered on the next start, once. */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @get:Rule(order = 0)
    val crash = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            CrashHandler({ _, _ -> }, app).uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        }
    }

    @get:Rule(order = 1)
    val snapshots = PendingSnapshotChanges()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun crashReportIsOfferedOnNextStart() {
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("And Code stopped unexpectedly last time").assertIsDisplayed()
        compose.onNodeWithText("boom", substring = true).assertIsDisplayed()
        assertNull(app.diagnostics.CrashReporter.readLastCrash(RuntimeEnvironment.getApplication()))
    }
}

/** Applies global snapshot writes an earlier test in this sandbox left unapplied (static states written outside a composition), so the new composition can become idle. */
class PendingSnapshotChanges : ExternalResource() {
    override fun before() = androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
}

/**
 * Job 3: the drawer lists the selected server's sessions; a session opens, is pinned, renamed, archived and deleted
 * there; one that finishes while not open shows as unread until opened. The screen is 600dp wide: at 360-480dp a
 * dialog holding a text field never settles under Robolectric (a plain AlertDialog with an OutlinedTextField in a
 * bare ComponentActivity does the same), so the rename dialog could not be used there.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w600dp-h900dp")
class DrawerSessionsTest {
    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        on("GET", "/session", 200, """[{"id":"s1","title":"Fix the build","directory":"/w","time":{"created":5,"updated":9}},{"id":"s2","title":"Write docs","directory":"/w","time":{"created":4,"updated":8}}]""")
        on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build","directory":"/w","time":{"created":5}}""")
        on("GET", "/session/s2", 200, """{"id":"s2","title":"Write docs","directory":"/w","time":{"created":4}}""")
        on("GET", "/session/s1/message", 200, "[]")
        // s2's transcript ends with a prompt, so the chat's check of the opened session finds it working.
        on("GET", "/session/s2/message", 200, """[{"info":{"id":"m2","sessionID":"s2","role":"user","time":{"created":4}},"parts":[{"id":"t2","type":"text","text":"document it"}]}]""")
        on("PATCH", "/session/s1", 200, """{"id":"s1","title":"Fix CI","directory":"/w","time":{"created":5}}""")
        on("PATCH", "/session/s2", 200, """{"id":"s2","title":"Write docs","directory":"/w","time":{"created":4,"archived":10}}""")
        on("DELETE", "/session/s1", 200, "true")
        on("DELETE", "/session/s2", 200, "true")
        // s2 finishes on the server while it is not open; the stream stays open for what the test sends later.
        hold("/global/event")
        send("/global/event", """{"directory":"/w","payload":{"type":"session.idle","properties":{"sessionID":"s2"}}}""")
    }

    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
            val app = RuntimeEnvironment.getApplication() as AndCodeApplication
            app.agentConfig.prefs.edit()
                .putBoolean("onboarding_completed", true)
                .putBoolean("github_star_prompt_shown", true)
                .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
                .commit()
            app.connections().let { it.profilesState.value = it.loadProfiles() }
            app.connections().selectConnection("desk")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = server.close()

    private fun menuOf(title: String) =
        compose.onNode(androidx.compose.ui.test.hasContentDescription("Session actions") and androidx.compose.ui.test.hasParent(hasText(title, substring = true)))

    private fun waitFor(call: String) = compose.waitUntil(10_000) { server.paths().contains(call) }

    /** Waits, running the main looper and the frames, until [condition] holds. */
    private fun settle(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); condition() }

    /** The drawer's "New session" opens an empty chat; the session its first prompt creates is then listed in the drawer. */
    @Test
    fun aSessionStartedFromTheDrawerIsListedThere() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        val chat = { (compose.activity.viewModelStore["chat-desk"] as app.chat.SessionViewModel).ui.value }
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Fix the build")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("New session")).performClick()
        settle { chat().sessionId == null && chat().historyLoaded }

        server.on("POST", "/session", 200, """{"id":"s3","title":"Plan the release","directory":"/w","time":{"created":11}}""")
        server.on("POST", "/session/s3/prompt_async", 204, "")
        server.on("GET", "/session", 200, """[{"id":"s3","title":"Plan the release","directory":"/w","time":{"created":11,"updated":11}},{"id":"s1","title":"Fix the build","directory":"/w","time":{"created":5,"updated":9}}]""")
        compose.onNodeWithTag("chat-message-input").performTextInput("plan it")
        compose.onNodeWithTag("chat-send").performClick()
        settle { server.paths().contains("POST /session/s3/prompt_async") }
        settle { app.providerStatusManager().runtimeSessions.value.any { it.session.id == "s3" } }
    }

    /** A session started behind the app's back (a schedule's run, the quick input, the assistant) shows once the drawer opens, and when the app returns to it open. */
    @Test
    fun sessionsStartedElsewhereShowWhenTheDrawerOpensOrTheAppReturns() {
        val listed = { title: String -> compose.waitUntil(10_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithTag("chat-open-drawer").performClick()
        listed("Fix the build")
        compose.onNodeWithText("Fix the build").performClick()
        waitFor("GET /session/s1/message")

        server.on("GET", "/session", 200, """[{"id":"s3","title":"Plan the release","directory":"/w","time":{"created":11,"updated":11}},{"id":"s1","title":"Fix the build","directory":"/w","time":{"created":5,"updated":9}}]""")
        compose.onNodeWithTag("chat-open-drawer").performClick()
        listed("Plan the release")

        server.on("GET", "/session", 200, """[{"id":"s4","title":"Review the change","directory":"/w","time":{"created":12,"updated":12}},{"id":"s3","title":"Plan the release","directory":"/w","time":{"created":11,"updated":11}}]""")
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        listed("Review the change")
    }

    /** A session of another project of the server is listed too: with no folder named, the server lists only the project it runs in. */
    @Test
    fun sessionsOfEveryProjectAreListed() {
        server.on("GET", "/project", 200, """[{"id":"p1","worktree":"/w"},{"id":"p2","worktree":"/o"}]""")
        server.on("GET", "/session?directory=%2Fo", 200, """[{"id":"s5","title":"Tune the cache","directory":"/o","time":{"created":6,"updated":10}}]""")
        compose.onNodeWithTag("chat-open-drawer").performClick()
        settle { compose.onAllNodes(hasText("Tune the cache")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Fix the build").assertExists()
    }

    /** A link that names no runtime (only target_session_id) opens its session on the connection whose list holds it. */
    @Test
    fun aLinkWithoutItsRuntimeOpensTheSessionWhereItIsListed() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        LocalServer().use { lab ->
            lab.on("GET", "/api/info", 404, "")
            lab.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
            lab.on("GET", "/session", 200, """[{"id":"s9","title":"Tune the cache","directory":"/l","time":{"created":7,"updated":7}}]""")
            lab.on("GET", "/session/s9", 200, """{"id":"s9","title":"Tune the cache","directory":"/l","time":{"created":7}}""")
            lab.on("GET", "/session/s9/message", 200, "[]")
            lab.hold("/global/event")
            // The app's start has listed its sessions (no call for half a second), so that list does not land after the one asked below.
            settle(server.quietOver(50))
            app.agentConfig.prefs.edit().putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"},{"id":"lab","name":"Lab","baseUrl":"${lab.baseUrl}"}]""").commit()
            app.connections().let { it.profilesState.value = it.loadProfiles() }
            app.providerStatusManager().refreshSessionsOnly()
            settle { app.providerStatusManager().runtimeSessions.value.any { it.session.id == "s9" } }

            compose.runOnUiThread { compose.activity.sessionState.value = ChatDeepLink(1, "s9", null) }
            settle { app.connections().selectedFlow.value?.id == "lab" }
            compose.waitUntil(10_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); lab.paths().contains("GET /session/s9/message") }
        }
    }

    @Test
    fun sessionsAreOpenedPinnedArchivedAndDeleted() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Fix the build")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Fix the build").performClick()
        waitFor("GET /session/s1/message")

        compose.onNodeWithTag("chat-open-drawer").performClick()
        menuOf("Fix the build").performClick()
        compose.onNodeWithText("Pin").performClick()
        compose.waitForIdle()
        assertTrue("s1" in app.settingsStore().settingsFlow.value.pinnedSessions)

        // Finished while not open: unread in the drawer until it is opened.
        // The monitor's stream waits on the server's protocol probe, which it shares with the screen's callers
        // that resume on the main looper; waitUntil alone does not run that looper, so each check runs it.
        compose.waitUntil(10_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); "s2" in app.sessionTracker().uiState.value.completedSessionIds }
        menuOf("Write docs").performClick()
        compose.onNodeWithText("Mark as read").assertIsDisplayed()
        androidx.test.espresso.Espresso.pressBack()
        compose.onNodeWithText("Write docs").performClick()
        waitFor("GET /session/s2/message")
        assertFalse("s2" in app.sessionTracker().uiState.value.completedSessionIds)
        assertFalse("s2" in app.agentConfig.prefs.getStringSet("unread_sessions", emptySet())!!)

        // Run again and finished while open: read once the chat sees its run end, so not unread in the drawer.
        val tracker = app.sessionTracker().uiState
        val chat = { (compose.activity.viewModelStore["chat-desk"] as app.chat.SessionViewModel).ui.value }
        settle { chat().sessionId == "s2" && chat().historyLoaded }
        server.send("/global/event", """{"directory":"/w","payload":{"type":"session.status","properties":{"sessionID":"s2","status":{"type":"busy"}}}}""")
        settle { chat().isRunning && "s2" in tracker.value.activeSessionIds }
        server.send("/global/event", """{"directory":"/w","payload":{"type":"session.idle","properties":{"sessionID":"s2"}}}""")
        settle { !chat().isRunning && "s2" in tracker.value.settledSessionIds }
        compose.waitForIdle()
        assertFalse("s2" in tracker.value.completedSessionIds)
        compose.onNodeWithTag("chat-open-drawer").performClick()
        menuOf("Write docs").performClick()
        compose.onNodeWithText("Mark as read").assertDoesNotExist()
        compose.onNodeWithText("Archive").performClick()
        // As the real server does, the list keeps each change made: an archived session stays listed, with its time.
        val archived = """{"id":"s2","title":"Write docs","directory":"/w","time":{"created":4,"updated":8,"archived":10}}"""
        server.on("GET", "/session", 200, """[{"id":"s1","title":"Fix the build","directory":"/w","time":{"created":5,"updated":9}},$archived]""")
        compose.onNodeWithText("Confirm").performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        waitFor("PATCH /session/s2")
        assertTrue(server.calls.any { it.method == "PATCH" && it.path == "/session/s2" && it.body.contains("archived") })
        val row = { title: String -> compose.onNode(hasText(title) and androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsActions.OnLongClick)) }
        settle { compose.onAllNodes(hasText("Write docs") and androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsActions.OnLongClick)).fetchSemanticsNodes().isEmpty() }

        menuOf("Fix the build").performClick()
        compose.onNodeWithText("Rename").performClick()
        compose.onNode(androidx.compose.ui.test.hasSetTextAction() and hasText("Fix the build")).performTextReplacement("Fix CI")
        server.on("GET", "/session", 200, """[{"id":"s1","title":"Fix CI","directory":"/w","time":{"created":5,"updated":12}},$archived]""")
        compose.onNodeWithText("OK").performClick()
        waitFor("PATCH /session/s1")
        assertTrue(server.calls.any { it.method == "PATCH" && it.path == "/session/s1" && it.body.contains("Fix CI") })
        settle { compose.onAllNodes(hasText("Fix CI")).fetchSemanticsNodes().isNotEmpty() }

        menuOf("Fix CI").performClick()
        compose.onNodeWithText("Delete").performClick()
        // Two sessions started elsewhere meanwhile are listed with the archived one.
        server.on("GET", "/session", 200, """[{"id":"s3","title":"Plan the release","directory":"/w","time":{"created":13,"updated":13}},{"id":"s4","title":"Review the change","directory":"/w","time":{"created":14,"updated":14}},$archived]""")
        for ((id, title) in listOf("s3" to "Plan the release", "s4" to "Review the change")) {
            server.on("GET", "/session/$id", 200, """{"id":"$id","title":"$title","directory":"/w","time":{"created":13}}""")
            server.on("DELETE", "/session/$id", 200, "true")
        }
        compose.onNodeWithText("Confirm").performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        waitFor("DELETE /session/s1")
        settle { compose.onAllNodes(hasText("Review the change")).fetchSemanticsNodes().isNotEmpty() }
        menuOf("Plan the release").performClick()
        compose.onNodeWithText("Pin").performClick()

        // Selected together and deleted once the dialog is confirmed: each of them goes.
        row("Plan the release").performTouchInput { longClick() }
        row("Review the change").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("2 selected").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Delete") and androidx.compose.ui.test.hasClickAction()).performClick()
        server.on("GET", "/session", 200, "[$archived]")
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(10_000) { server.paths().containsAll(listOf("DELETE /session/s3", "DELETE /session/s4")) }
        // Deleted sessions are no longer pinned.
        compose.waitUntil(10_000) { "s3" !in app.settingsStore().settingsFlow.value.pinnedSessions }
    }
}
