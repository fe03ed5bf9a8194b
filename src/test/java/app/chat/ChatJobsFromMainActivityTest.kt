package app.chat

import com.dalvaro.andcode.findWebView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToIndex
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.await
import com.dalvaro.andcode.mainActivityOpening
import com.dalvaro.andcode.quietOver
import com.dalvaro.andcode.saveServer
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.core.api.PullRequestRef
import com.dalvaro.andcode.core.api.PullRequestState
import com.dalvaro.andcode.core.api.PullRequestStatus
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 19-25 from the app's start: MainActivity is opened on a session (as a session notification
 * opens it), and the chat route shows it with the loopback server's transcript; what the server
 * asks comes on the event stream the app holds open, and each action reaches the server through the
 * route's callbacks.
 */
@RunWith(RobolectricTestRunner::class)
class ChatJobsFromMainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val pr = "https://github.com/acme/app/pull/12"

    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        // As a real server lists them: its subagents and its hidden agents are not for the chat to pick.
        on("GET", "/agent", 200, """[{"name":"build","mode":"primary"},{"name":"explore","mode":"subagent"},{"name":"plan","mode":"primary"},{"name":"title","mode":"primary","hidden":true}]""")
        // As a real server lists them: its whole catalog, of which only the connected providers' models can answer.
        on("GET", "/provider", 200, """{"all":[{"id":"echo","name":"Echo","models":{"echo":{"id":"echo","name":"Echo"}}},{"id":"p1","name":"Provider","models":{"m1":{"id":"m1","name":"Model One"}}}],"default":{"echo":"echo","p1":"m1"},"connected":["p1"]}""")
        on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build","directory":"/w"}""")
        on("GET", "/session/s1/message", 200, """[
            {"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t1","type":"text","text":"rename the class"}]},
            {"info":{"id":"m2","sessionID":"s1","role":"assistant","time":{"created":3,"completed":4},"parentID":"m1"},"parts":[{"id":"t2","type":"text","text":"Renamed, see $pr"},{"id":"x","sessionID":"s1","messageID":"m2","type":"patch","hash":"2f715eb","files":["/w/src/App.kt"]}]}]""")
        on("POST", "/session/s1/prompt_async", 204, "")
        hold("/global/event")
    }

    /** Onboarding done and the loopback server saved and selected before the activity starts. */
    @get:Rule(order = 0)
    val connection = object : TestWatcher() {
        override fun starting(description: Description) {
            app.saveServer("p", "test", server.baseUrl)
            // GitHub's answer for the pull request the transcript names is known before the chat asks.
            val ref = PullRequestRef("acme", "app", 12)
            app.pullRequestStatusRepository.statuses.value = mapOf(ref.key to PullRequestStatus(ref, PullRequestState.MERGED, 5, 2))
            // Job 19's session (and job 23's deleted answer's) is busy on the server from the start (its transcript
            // ends with an unanswered prompt): the chat checks an opened session's status in the background, and an
            // idle answer read before the send (the retry, the turn's events) but handled after it (as on a loaded
            // machine) would end the turn.
            if (description.methodName in listOf(ChatJobsFromMainActivityTest::stopButtonAbortsTheRunningTurn.name, ChatJobsFromMainActivityTest::retryNoticeFollowsTheRunStatus.name, ChatJobsFromMainActivityTest::aDeletedAnswerStaysDeleted.name)) {
                server.on("GET", "/session/s1/message", 200, """[{"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1}},"parts":[{"id":"t1","type":"text","text":"rename the class"}]}]""")
            }
            // Job 23's V2 server: the same session, on the V2 API.
            if (description.methodName == ChatJobsFromMainActivityTest::aV2ServerIsOfferedNoMessageEditOrDelete.name) {
                server.on("GET", "/api/info", 200, """{"version":"2.3.0"}""")
                server.on("GET", "/api/session/s1", 200, """{"data":{"id":"s1","title":"Fix the build","location":{"directory":"/w"},"time":{"created":1}}}""")
                server.on("GET", "/api/session/s1/message", 200, """{"data":[{"id":"m1","type":"user","text":"rename the class","time":{"created":1}}]}""")
                server.hold("/api/event")
            }
        }
    }

    /** MainActivity started by a deep link to session s1, as its notification starts it. */
    @get:Rule(order = 1)
    val compose = app.mainActivityOpening("s1", "p")

    @After
    fun stop() {
        app.connections().select(null)
        server.close()
    }

    private fun await(condition: () -> Boolean) = compose.await(server, condition)

    /**
     * The chat route's view model, once it shows the deep-linked session's transcript and the app's start has read
     * what it reads (the transcript more than once, the catalog): no call for half a second. Events sent after that
     * are not undone by a reload of the start that lands after them, as it may on a slower machine.
     */
    private fun opened(): SessionViewModel {
        val chat = { compose.activity.viewModelStore["chat-p"] as SessionViewModel? }
        val quiet = server.quietOver(50)
        await { quiet() && chat()?.ui?.value?.let { it.sessionId == "s1" && it.historyLoaded } == true }
        return chat()!!
    }

    /** The server sends [payload] on the global event stream the app holds open, as it sends it for directory /w. */
    private fun event(payload: String) = server.send("/global/event", """{"directory":"/w","payload":$payload}""")

    private fun body(path: String) = Json.parseToJsonElement(server.calls.last { it.path == path }.body).jsonObject

    // Job 19: while the prompt's turn runs, the stop button aborts it on the server.
    @Test
    fun stopButtonAbortsTheRunningTurn() {
        server.on("POST", "/session/s1/abort", 200, "true")
        opened()
        compose.onNodeWithTag("chat-message-input").performTextInput("go on")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") && compose.onAllNodes(hasTestTag("chat-stop")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-stop").performClick()
        await { server.paths().contains("POST /session/s1/abort") }
    }

    // Job 19: a run the server retries shows the attempt and its reason until the session goes idle.
    @Test
    fun retryNoticeFollowsTheRunStatus() {
        opened()
        event("""{"type":"session.status","properties":{"sessionID":"s1","status":{"type":"retry","attempt":2,"message":"Rate limited"}}}""")
        await { compose.onAllNodes(hasTestTag("chat-retry")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-retry").assertTextEquals("Retrying (attempt 2): Rate limited")
        event("""{"type":"session.status","properties":{"sessionID":"s1","status":{"type":"idle"}}}""")
        await { compose.onAllNodes(hasTestTag("chat-retry")).fetchSemanticsNodes().isEmpty() }
    }

    // Job 20: a permission the server asks for on its event stream shows as a card; "Allow once" answers it. An answer the
    // server fails to take shows its error and leaves the card, and the error goes once the answer is taken.
    @Test
    fun permissionCardAnswersTheServer() {
        server.on("POST", "/session/s1/permissions/perm1", 500, """{"error":"busy"}""")
        val chat = opened()
        event("""{"type":"permission.asked","properties":{"id":"perm1","sessionID":"s1","permission":"bash","patterns":["rm -rf build"]}}""")
        await { compose.onAllNodesWithText("rm -rf build").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-permission-once").performClick()
        await { chat.ui.value.actionError != null }
        server.on("POST", "/session/s1/permissions/perm1", 200, "true")
        compose.onNodeWithTag("chat-permission-once").performClick()
        await { chat.ui.value.permissions.isEmpty() }
        await { chat.ui.value.actionError == null }
        assertEquals("once", body("/session/s1/permissions/perm1").getValue("response").jsonPrimitive.content)
        compose.onNodeWithTag("chat-permission").assertDoesNotExist()
    }

    // Job 21: the agent's question comes on the event stream and shows with its options; the picked one goes back as the
    // answer, and the question's notification (the session monitor posts it) goes once it is answered.
    @Test
    fun questionIsAnsweredWithThePickedOption() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        val asked = { notifications.allNotifications.any { it.extras.getString(android.app.Notification.EXTRA_TEXT) == "Which database?" } }
        server.on("POST", "/question/q1/reply", 200, "true")
        val chat = opened()
        event("""{"type":"question.asked","properties":{"id":"q1","sessionID":"s1","questions":[{"question":"Which database?","options":[{"label":"Postgres"},{"label":"SQLite"}],"custom":false}]}}""")
        await { compose.onAllNodes(hasTestTag("chat-question-option-SQLite")).fetchSemanticsNodes().isNotEmpty() && asked() }
        compose.onNodeWithTag("chat-question-option-SQLite").performClick()
        compose.onNodeWithTag("chat-question-submit").performClick()
        await { server.paths().contains("POST /question/q1/reply") && chat.ui.value.pendingQuestions.isEmpty() }
        assertEquals("[[\"SQLite\"]]", body("/question/q1/reply").getValue("answers").toString())
        await { !asked() }
    }

    // Job 21: an answer the server fails to take leaves the card with the error, and it can be sent again.
    @Test
    fun failedAnswerCanBeSentAgain() {
        server.on("POST", "/question/q1/reply", 500, """{"error":"busy"}""")
        val chat = opened()
        event("""{"type":"question.asked","properties":{"id":"q1","sessionID":"s1","questions":[{"question":"Which database?","options":[{"label":"Postgres"},{"label":"SQLite"}],"custom":false}]}}""")
        await { compose.onAllNodes(hasTestTag("chat-question-option-SQLite")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-question-option-SQLite").performClick()
        compose.onNodeWithTag("chat-question-submit").performClick()
        await { chat.ui.value.pendingQuestions.single().error != null }
        server.on("POST", "/question/q1/reply", 200, "true")
        compose.onNodeWithTag("chat-question-submit").assertIsEnabled().performClick()
        await { server.paths().count { it == "POST /question/q1/reply" } == 2 }
    }

    // Job 24: the session tools' Files opens the folder of the session the chat was opened on.
    @Test
    fun sessionToolsOpenTheOpenedSessionsFiles() {
        server.on("GET", "/file", 200, """[{"name":"App.kt","path":"App.kt","absolute":"/w/App.kt","type":"file"}]""")
        val chat = opened()
        await { chat.ui.value.session?.directory == "/w" }
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithTag("chat-tools-files").performClick()
        await { compose.onAllNodesWithText("App.kt").fetchSemanticsNodes().isNotEmpty() }
    }

    // Job 18: a session the chat's first prompt creates (in a new chat) is headed by the title the server gives it once the turn ends.
    @Test
    fun aNewSessionTakesTheTitleTheServerGivesIt() {
        server.on("POST", "/session", 200, """{"id":"s2","title":"New session","directory":"/w"}""")
        server.on("POST", "/session/s2/prompt_async", 204, "")
        server.on("GET", "/session/s2/message", 200, "[]")
        val chat = opened()
        // What the drawer's "New session" does (opening the drawer here would ask GitHub about the known pull request).
        compose.runOnUiThread { chat.resetSession() }
        await { chat.ui.value.sessionId == null }
        compose.onNodeWithTag("chat-message-input").performTextInput("write the tests")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s2/prompt_async") }
        server.on("GET", "/session/s2", 200, """{"id":"s2","title":"Tests for the parser","directory":"/w"}""")
        event("""{"type":"session.idle","properties":{"sessionID":"s2"}}""")
        await { compose.onAllNodesWithText("Tests for the parser").fetchSemanticsNodes().isNotEmpty() }
    }

    // Job 17: a running subagent of the opened session shows as a pill above the transcript, and opens its own session.
    @Test
    fun aRunningSubagentOpensItsSession() {
        server.on("GET", "/session", 200, """[{"id":"s1","title":"Fix the build","directory":"/w"},{"id":"s3","title":"Search the code","directory":"/w","parentID":"s1"}]""")
        server.on("GET", "/session/s3", 200, """{"id":"s3","title":"Search the code","directory":"/w","parentID":"s1"}""")
        server.on("GET", "/session/s3/message", 200, """[{"info":{"id":"m3","sessionID":"s3","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t3","type":"text","text":"find the class"}]}]""")
        val chat = opened()
        app.providerStatusManager().refreshSessionsOnly()
        event("""{"type":"session.status","properties":{"sessionID":"s3","status":{"type":"busy"}}}""")
        await { compose.onAllNodes(hasTestTag("chat-subagent-s3")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-subagent-s3").performClick()
        compose.waitForIdle()
        await { chat.ui.value.sessionId == "s3" && compose.onAllNodesWithText("find the class").fetchSemanticsNodes().isNotEmpty() }
    }

    // Job 22: the model and agent picked in the chat go with the next prompt; the agent menu offers the server's primary agents only.
    // Before a model is picked a prompt names none, so the server's default model answers it; the sheet offers the connected providers' models.
    @Test
    fun pickedModelAndAgentGoWithThePrompt() {
        opened()
        compose.onNodeWithTag("chat-message-input").performTextInput("look first")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") }
        assertFalse(body("/session/s1/prompt_async").containsKey("model"))
        compose.onNodeWithTag("chat-model").performClick()
        await { compose.onAllNodes(hasTestTag("chat-model-p1/m1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-model-echo/echo").assertDoesNotExist()
        compose.onNodeWithTag("chat-model-p1/m1").performClick()
        compose.onNodeWithTag("chat-agent").performClick()
        compose.onNodeWithTag("chat-mode-build").assertExists()
        compose.onNodeWithTag("chat-mode-explore").assertDoesNotExist()
        compose.onNodeWithTag("chat-mode-title").assertDoesNotExist()
        compose.onNodeWithTag("chat-mode-plan").performClick()
        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.calls.any { it.path == "/session/s1/prompt_async" && it.body.contains("add a test") } }
        val prompt = body("/session/s1/prompt_async")
        assertEquals("m1", prompt.getValue("model").jsonObject.getValue("modelID").jsonPrimitive.content)
        assertEquals("plan", prompt.getValue("agent").jsonPrimitive.content)
    }

    // Job 23: long-pressing the last prompt offers its edit: it leaves the server's transcript and returns to the composer.
    @Test
    fun editingTheLastPromptTakesItBackToTheComposer() {
        server.on("DELETE", "/session/s1/message/m1", 200, "true")
        server.on("DELETE", "/session/s1/message/m2", 200, "true")
        opened()
        compose.onNodeWithText("rename the class").performTouchInput { longClick() }
        compose.onNodeWithTag("chat-edit-message").performClick()
        await { server.paths().containsAll(listOf("DELETE /session/s1/message/m1", "DELETE /session/s1/message/m2")) }
        compose.onNodeWithTag("chat-message-input").assertTextEquals("rename the class")
    }

    // Job 23: an answer deleted while its turn's last events still arrive (the server sent them before it took the
    // delete) stays deleted: its late parts do not bring it back, while the turn's next answer shows.
    @Test
    fun aDeletedAnswerStaysDeleted() {
        server.on("DELETE", "/session/s1/message/m4", 200, "true")
        opened()
        event("""{"type":"session.status","properties":{"sessionID":"s1","status":{"type":"busy"}}}""")
        event("""{"type":"message.updated","properties":{"sessionID":"s1","info":{"id":"m4","parentID":"m1","role":"assistant","sessionID":"s1","time":{"created":5}}}}""")
        event("""{"type":"message.part.updated","properties":{"sessionID":"s1","part":{"id":"t4","messageID":"m4","sessionID":"s1","type":"text","text":"Changing the notes."},"time":6}}""")
        await { compose.onAllNodesWithText("Changing the notes.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Changing the notes.").performTouchInput { longClick() }
        compose.onNodeWithText("Delete").performClick()
        await { server.paths().contains("DELETE /session/s1/message/m4") }
        // What the server holds from here on (a reload of the chat's start may still come): the prompt and the next answer.
        server.on("GET", "/session/s1/message", 200, """[{"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1}},"parts":[{"id":"t1","type":"text","text":"rename the class"}]},
            {"info":{"id":"m5","parentID":"m1","role":"assistant","sessionID":"s1","time":{"created":8}},"parts":[{"id":"t5","messageID":"m5","sessionID":"s1","type":"text","text":"The notes changed."}]}]""")
        event("""{"type":"message.part.updated","properties":{"sessionID":"s1","part":{"id":"y","messageID":"m4","sessionID":"s1","type":"patch","hash":"409dc91","files":["/w/notes.txt"]},"time":7}}""")
        event("""{"type":"message.updated","properties":{"sessionID":"s1","info":{"id":"m5","parentID":"m1","role":"assistant","sessionID":"s1","time":{"created":8}}}}""")
        event("""{"type":"message.part.updated","properties":{"sessionID":"s1","part":{"id":"t5","messageID":"m5","sessionID":"s1","type":"text","text":"The notes changed."},"time":9}}""")
        await { compose.onAllNodesWithText("The notes changed.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Changing the notes.").assertDoesNotExist()
    }

    // Job 23: a V2 server deletes no messages (its API has no route for it): a prompt's menu there offers only its copy.
    @Test
    fun aV2ServerIsOfferedNoMessageEditOrDelete() {
        opened()
        compose.onNodeWithText("rename the class").performTouchInput { longClick() }
        compose.onNodeWithText("Copy").assertExists()
        compose.onNodeWithTag("chat-edit-message").assertDoesNotExist()
        compose.onNodeWithText("Delete").assertDoesNotExist()
    }

    // Job 24: the answer's patch names the files it changed and opens the turn's diff, which the server keys by the
    // turn's user message (the answer's parentID; for the answer's own id it has none). A patch streamed in a running
    // turn opens its turn's diff as well.
    @Test
    fun patchOpensTheSessionDiff() {
        server.on("GET", "/session/s1/diff", 200, "[]")
        server.on("GET", "/session/s1/diff?messageID=m1", 200, """[{"file":"src/App.kt","patch":"@@ -1 +1 @@","additions":3,"deletions":1,"status":"modified"}]""")
        server.on("GET", "/session/s1/diff?messageID=m3", 200, """[{"file":"notes.txt","patch":"@@ -0,0 +1 @@","additions":1,"deletions":0,"status":"added"}]""")
        val chat = opened()
        compose.onNodeWithTag("chat-activity").performClick()
        compose.onNodeWithTag("chat-patch").assertTextEquals("/w/src/App.kt").performClick()
        await { compose.onAllNodesWithText("src/App.kt  +3 −1").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("messageID=m1", server.calls.last { it.path == "/session/s1/diff" }.query)

        compose.runOnIdle { chat.dismissPatchDiff() }
        // A turn that runs: the answer's patch comes on the event stream (and is in the server's transcript, should the chat reload it).
        server.on("GET", "/session/s1/message", 200, """[
            {"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t1","type":"text","text":"rename the class"}]},
            {"info":{"id":"m2","sessionID":"s1","role":"assistant","time":{"created":3,"completed":4},"parentID":"m1"},"parts":[{"id":"t2","type":"text","text":"Renamed, see $pr"},{"id":"x","sessionID":"s1","messageID":"m2","type":"patch","hash":"2f715eb","files":["/w/src/App.kt"]}]},
            {"info":{"id":"m3","sessionID":"s1","role":"user","time":{"created":5}},"parts":[{"id":"t3","type":"text","text":"run: echo changed > notes.txt"}]},
            {"info":{"id":"m4","sessionID":"s1","role":"assistant","time":{"created":6},"parentID":"m3"},"parts":[{"id":"y","sessionID":"s1","messageID":"m4","type":"patch","hash":"409dc91","files":["/w/notes.txt"]}]}]""")
        event("""{"type":"message.updated","properties":{"sessionID":"s1","info":{"id":"m4","parentID":"m3","role":"assistant","sessionID":"s1","time":{"created":6}}}}""")
        event("""{"type":"message.part.updated","properties":{"sessionID":"s1","part":{"id":"y","messageID":"m4","sessionID":"s1","type":"patch","hash":"409dc91","files":["/w/notes.txt"]},"time":6}}""")
        await { chat.ui.value.messages.any { it.id == "m4" } }
        compose.onNodeWithTag("chat-transcript").performScrollToIndex(transcriptRows(chat.ui.value.messages).lastIndex)
        compose.onAllNodesWithTag("chat-activity").onLast().performClick()
        compose.onNodeWithText("/w/notes.txt").performClick()
        await { compose.onAllNodesWithText("notes.txt  +1 −0").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("messageID=m3", server.calls.last { it.path == "/session/s1/diff" }.query)
    }

    // Job 25: the pull request the transcript names shows as a chip; it opens in the guest browser.
    @Test
    fun pullRequestChipOpensThePullRequest() {
        opened()
        compose.onNodeWithText("#12").assertExists()
        compose.onNodeWithTag("chat-pr-12").performClick()
        compose.waitForIdle()
        assertEquals(pr, shadowOf(findWebView(compose.activity.window.decorView)!!).lastLoadedUrl)
    }
}
