/*
 * Drives the real chat screen under Robolectric against a local HTTP server and checks jobs 17 to
 * 25 from click to request. Each test registers canned answers on the server by method and path,
 * builds a SessionViewModel in the shared store, and renders ChatHost, which wires every screen
 * callback to that view model. It then clicks nodes or calls view-model methods and uses await
 * until the server's recorded calls or the ui state match. Request bodies are read back from the
 * last call to a path, and callbacks that would leave the screen append to urls so tests can
 * assert them.
 */
package app.chat

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.chat.screen.ChatScreen
import app.agent.status.PermissionMode
import app.dispatch.CallbackAdapter
import app.session.ProfileSession
import app.settings3.SettingsUiState
import app.settings2.AgentSettings
import com.dalvaro.andcode.ComponentActivityHost
import com.dalvaro.andcode.await
import com.dalvaro.andcode.quietOver
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.PullRequestState
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import app.pullrequest.PullRequestStatusRepository
import com.dalvaro.andcode.core.api.GitHubApiClient
import kotlinx.coroutines.flow.update
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** Jobs 17-25 on the chat screen, with the view model talking to a loopback OpenCode server. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenJobsTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so it is set up before it and torn down after
     * it.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Default answers shared by every test. Tests later call on() again for the same method and
     * path and rely on the new answer replacing the old one, as the recovery test does when the
     * server comes back.
     */
    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        on("GET", "/command", 200, """[{"name":"review"}]""")
        on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build","directory":"/w"}""")
        // The event stream is registered with an empty body. Server events reach a view model only
        // where a test emits them into the flow it passes as settings.
        stream("/global/event", "")
    }
    /**
     * Every ProtocolDetectingOpenCodeApi built below points at this loopback server through the
     * profile's baseUrl.
     */
    private val profile = ConnectionProfile(id = "p", name = "test", baseUrl = server.baseUrl)
    /**
     * Collects what the leaving callbacks receive: opened URLs, "favorite provider/model" from a
     * star, and "files" from the tools menu.
     */
    private val urls = ArrayList<String>()

    /**
     * View models live in this store rather than the activity, so each test controls their
     * lifetime.
     */
    private val viewModels = ViewModelStore()

    @After
    fun stop() {
        // The view models are cleared before the server closes, so their work stops while the
        // server can still answer.
        viewModels.clear()
        server.close()
    }

    /**
     * Sets the history of s1 to a JSON array of the given messages. With no arguments,
     * joinToString yields "[]", an empty transcript.
     */
    private fun messages(vararg messages: String) = server.on("GET", "/session/s1/message", 200, messages.joinToString(",", "[", "]"))

    /**
     * The creation time is id.hashCode(), so messages sort by an arbitrary but fixed value per id.
     * completed adds "completed":1. model is a raw fragment spliced after role and must start with
     * a comma, as in ","model":{...}". The default "" adds nothing.
     */
    private fun message(id: String, role: String, parts: String, completed: Boolean = true, model: String = "") =
        """{"info":{"id":"$id","sessionID":"s1","role":"$role"$model,"time":{"created":${id.hashCode()}${if (completed) ",\"completed\":1" else ""}}},"parts":[$parts]}"""

    /**
     * Json.encodeToString quotes and escapes the text, so quotes and newlines in it stay valid
     * JSON.
     */
    private fun text(id: String, text: String) = """{"id":"$id","type":"text","text":${Json.encodeToString(text)}}"""

    /**
     * The store key is the class's default key, so a second call in one test returns the same
     * instance, and connect runs once, when it is created.
     */
    private fun viewModel(): SessionViewModel = ViewModelProvider.create(viewModels, viewModelFactory {
        initializer { SessionViewModel(connection = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile))).also { it.connect() } }
    })[SessionViewModel::class]

    /** The chat screen with each callback on the view model, as the chat route joins them. */
    @Composable
    private fun ChatHost(vm: SessionViewModel, settings: SettingsUiState = SettingsUiState(connectedProviders = listOf(OpenCodeProvider("p1", "Provider", mapOf("m1" to OpenCodeModel("m1", name = "Model One")))))) {
        // Collecting ui as state recomposes the screen on every view-model update, which the UI
        // assertions after each await depend on.
        val state by vm.ui.collectAsState()
        // Callbacks that stay on the screen go straight to the view model, so a click reaches the
        // same method a test could call. The answer and permission callbacks pass through
        // CallbackAdapter and return Unit to fit the screen's parameter types.
        ChatScreen(
            state = state, agents = listOf(OpenCodeAgent("build"), OpenCodeAgent("plan")),
            settings = settings,
            title = "Chat", subtitle = null, modelLabel = null, onOpenSession = {},
            onSelectModel = vm::selectModel, onSelectAgent = vm::selectAgent, onRefreshModels = {},
            inputEnabled = true, draftText = null, onSelectVariant = {}, onSetFastMode = {}, onAttach = {}, onRemoveAttachment = {},
            onToggleFavorite = { providerId, modelId -> urls += "favorite $providerId/$modelId" }, rateLimit = null, modelName = null,
            onSelectAnswer = CallbackAdapter(3, vm).let { select -> { id: String, index: Int, answer: String -> select(id, index, answer); Unit } }, onSubmitAnswers = vm::submitAnswers, onCancelQuestion = vm::cancelQuestion,
            onDismissQuestion = vm::dismissQuestion, onDismissTodos = {}, showDetails = false, modelsSupported = true,
            onSetAutoAccept = {}, statusText = null, imagesSupported = false, autoScroll = false, onSend = vm::send,
            commandsSupported = true, onEditLastMessage = vm::editLastUserMessage, onEditDraftConsumed = { vm.consumeEditDraft() },
            onRespondPermission = CallbackAdapter(4, vm).let { reply -> { id: String, mode: PermissionMode, remember: Boolean -> reply(id, mode, remember); Unit } }, onStop = vm::abort, onRecheckStall = vm::recheckStall,
            onOpenSettings = {}, onOpenDrawer = {}, onOpenUrl = { urls += it },
            toolsState = SessionToolsUiState(), toolsActions = SessionToolsActions(onOpenFiles = { urls += "files" }),
            onOpenPatch = vm::openPatch, onDismissPatch = { vm.dismissPatchDiff() }, onDeleteMessage = vm::deleteMessage,
        )
    }

    /**
     * Selection runs on the UI thread after the content is set. Callers may assume the s1
     * transcript is loaded and composed once this returns.
     */
    private fun open(vm: SessionViewModel) {
        compose.setContent { ChatHost(vm) }
        compose.runOnIdle { vm.selectSession("s1", "Fix the build", null) }
        await { !vm.ui.value.isLoadingSession && vm.ui.value.historyLoaded }
    }

    /** Lets the view model's requests and the main looper run until [condition] holds. */
    private fun await(condition: () -> Boolean) = compose.await(server, condition)

    /**
     * Uses the body of the most recent call to the path. last throws NoSuchElementException if the
     * path was never called, so callers await the call first.
     */
    private fun body(path: String) = Json.parseToJsonElement(server.calls.last { it.path == path }.body).jsonObject

    // Job 17: opening a session shows its transcript, markdown read and tool steps folded. The prompt shows what the user
    // wrote: the server adds the read of a file attached to it, and the file's text, as synthetic parts.
    @Test
    fun openingASessionShowsItsTranscript() {
        // The user message carries the typed text, two synthetic text parts and a file part. The
        // assistant message has a completed bash tool step, markdown text and a model field naming
        // p1/m1.
        messages(
            message("m1", "user", text("t1", "build it") + """,{"id":"t1r","type":"text","text":"Called the Read tool with the following input: {\"filePath\":\"build.txt\"}","synthetic":true},""" +
                """{"id":"t1c","type":"text","text":"run gradle","synthetic":true},{"id":"f1","type":"file","mime":"text/plain","filename":"build.txt","url":"data:text/plain;base64,cnVuIGdyYWRsZQ=="}"""),
            message("m2", "assistant", """{"id":"k","type":"tool","tool":"bash","state":{"status":"completed","title":"gradle build"}},""" + text("t2", "**Done**, see `out.log`"),
                model = ""","model":{"providerID":"p1","modelID":"m1"}"""),
        )
        // Selecting the session loads this history, and the model used last in it becomes the
        // selection asserted below.
        val vm = viewModel()
        open(vm)
        // The session goes on with the model it used last.
        assertEquals("p1" to "m1", vm.ui.value.selectedProviderId to vm.ui.value.selectedModelId)

        // The prompt row shows the user's own text.
        compose.onNodeWithText("build it").assertExists()
        // The markdown is rendered, so the bold marks and backticks do not appear in the displayed
        // text.
        compose.onNodeWithText("Done, see out.log").assertExists()
        // The tool step's title stays hidden until the activity row is opened.
        compose.onNodeWithText("gradle build").assertDoesNotExist()
        compose.onNodeWithTag("chat-activity").performClick()
        compose.onNodeWithText("gradle build").assertExists()
    }

    // Job 17: an answer whose text repeats an earlier prompt shows as an answer; the prompt keeps its id.
    @Test
    fun answerRepeatingAPromptShowsAsTheAnswer() {
        // The assistant's last message asks a question, and the next message repeats the prompt
        // text "ok".
        messages(message("m1", "user", text("t1", "ok")), message("m2", "assistant", text("t2", "Shall I go on?")))
        // The spare buffer lets tryEmit succeed at once while the view model's collector is busy.
        val events = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 4)
        val vm = ViewModelProvider.create(viewModels, viewModelFactory {
            initializer { SessionViewModel(connection = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile)), settings = events).also { it.connect() } }
        })[SessionViewModel::class]
        open(vm)
        // A streamed part delta for a new message m3 whose text equals that of prompt m1.
        compose.runOnIdle { events.tryEmit(OpenCodeEvent.MessagePartDelta("s1", "m3", "t3", "text", "ok")) }
        await { vm.ui.value.messages.any { it.id == "m3" } }
        // m3 must come out as an answer, and m1 must keep its id and its user role, in that order.
        assertEquals(listOf("m1" to true, "m2" to false, "m3" to false), vm.ui.value.messages.map { it.id to it.isUser })
    }

    // Jobs 18 and 22: a prompt typed with no session open creates one and is sent to it with the chosen model and agent.
    @Test
    fun sendingWithoutASessionCreatesOne() {
        // Creating a session answers with id s1, so the later prompt goes to
        // /session/s1/prompt_async.
        server.on("POST", "/session", 200, """{"id":"s1","title":"New session","directory":"/w"}""")
        server.on("POST", "/session/s1/prompt_async", 204, "")
        messages()
        val vm = viewModel()
        compose.setContent { ChatHost(vm) }
        // No session is selected here. The test only waits for the empty history state before
        // typing.
        await { vm.ui.value.historyLoaded }

        // Opens the model sheet and picks p1/m1, then opens the agent menu and picks plan. Both
        // choices must appear in the prompt body.
        compose.onNodeWithTag("chat-model").performClick()
        compose.onNodeWithTag("chat-model-p1/m1").performClick()
        compose.onNodeWithTag("chat-agent").performClick()
        compose.onNodeWithTag("chat-mode-plan").performClick()
        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-send").performClick()
        // Sending first creates the session and then posts the prompt, so waiting on the prompt
        // path covers both requests.
        await { server.paths().contains("POST /session/s1/prompt_async") }

        val prompt = body("/session/s1/prompt_async")
        // The typed text is the first part of the prompt.
        assertEquals("add a test", prompt.getValue("parts").jsonArray[0].jsonObject.getValue("text").jsonPrimitive.content)
        assertEquals("m1", prompt.getValue("model").jsonObject.getValue("modelID").jsonPrimitive.content)
        assertEquals("plan", prompt.getValue("agent").jsonPrimitive.content)
        assertEquals("s1", vm.ui.value.sessionId)
        // A new session has no context used, so no compaction is requested before its first
        // prompt.
        assertTrue(server.paths().none { it.endsWith("/summarize") })
    }

    // Job 18: a prompt lost to a dropped connection leaves the chat checking the server's health; once the server is back the transcript reloads and the error goes.
    @Test
    fun droppedConnectionRecoversWhenTheServerIsBack() {
        // The session opens while the server is healthy; the outage starts only after that.
        messages(message("m1", "user", text("t1", "build it")))
        val vm = viewModel()
        open(vm)
        // The server is down: the gateway in front of it answers every request with 502.
        val down = """{"error":"dial tcp 127.0.0.1:4096: connect: connection refused"}"""
        // Each entry splits at its first space into method and path; for example, "GET /api/info"
        // gives "GET" and "/api/info". All four then answer 502 with the same error body.
        listOf("POST /session/s1/prompt_async", "GET /api/info", "GET /global/health", "GET /session/s1/message").forEach {
            server.on(it.substringBefore(' '), it.substringAfter(' '), 502, down)
        }
        compose.onNodeWithTag("chat-message-input").performTextInput("go on")
        compose.onNodeWithTag("chat-send").performClick()
        // The error shown must carry the server's own error text.
        await { vm.ui.value.errorMessage?.contains("connection refused") == true }
        // The call count is taken here so that only health checks made after the failure count.
        val before = server.calls.size
        // Advances the main looper's clock by 5 s, running any delayed work due in that window, so
        // the health check below can only come from a scheduled retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await { server.calls.drop(before).any { it.path == "/global/health" } }

        // The server comes back: the info and health answers return to their defaults.
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        // After reconnecting, the reload returns three messages, including the new answer.
        messages(message("m1", "user", text("t1", "build it")), message("m2", "user", text("t2", "go on")), message("m3", "assistant", text("t3", "Done again")))
        // The next check comes 3 s after the failed one: the clock runs on half a second a round until the chat is back.
        await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); vm.ui.value.errorMessage == null }
        // The reloaded transcript must be on screen.
        compose.onNodeWithText("Done again").assertExists()
    }

    // Job 22: in the model sheet a favourite model's star is filled, the recently used one's empty; a star toggles its model.
    @Test
    fun favouriteModelsShowAFilledStar() {
        // No session is opened; the model sheet needs only the settings passed to ChatHost.
        messages()
        val vm = viewModel()
        val models = mapOf("m1" to OpenCodeModel("m1", name = "Model One"), "m2" to OpenCodeModel("m2", name = "Model Two"))
        // Favourites and recent models are keyed "provider/model", the same form the star tags
        // use.
        val settings = SettingsUiState(AgentSettings(favoriteModels = setOf("p1/m1"), recentModels = listOf("p1/m2")), connectedProviders = listOf(OpenCodeProvider("p1", "Provider", models)))
        compose.setContent { ChatHost(vm, settings) }
        compose.onNodeWithTag("chat-model").performClick()

        // assertAll covers every node with the tag, so the check holds however many times a model
        // is listed in the sheet.
        compose.onAllNodesWithTag("chat-model-favorite-p1/m1").assertAll(isOn())
        compose.onAllNodesWithTag("chat-model-favorite-p1/m2").assertAll(isOff())
        // Clicking the first p1/m2 star calls onToggleFavorite. urls must then hold exactly that
        // one entry.
        compose.onAllNodesWithTag("chat-model-favorite-p1/m2")[0].performClick()
        assertEquals(listOf("favorite p1/m2"), urls)
    }

    // Job 18: "/name args" runs the server's command of that name; an unknown name goes as an ordinary prompt.
    @Test
    fun slashCommandRunsTheServersCommand() {
        // Both endpoints are registered so the test can tell a command from a plain prompt.
        server.on("POST", "/session/s1/command", 200, "{}")
        server.on("POST", "/session/s1/prompt_async", 204, "")
        messages()
        val vm = viewModel()
        open(vm)
        // Waits until the command list from /command, holding review, is loaded. Before that,
        // "/review" could not be matched to a known command.
        await { vm.ui.value.slashCommands.isNotEmpty() }

        // The name is taken after the slash up to the first space, and the rest is the arguments:
        // "/review src main" gives "review" and "src main".
        compose.onNodeWithTag("chat-message-input").performTextInput("/review src main")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/command") }
        val command = body("/session/s1/command")
        assertEquals("review" to "src main", command.getValue("command").jsonPrimitive.content to command.getValue("arguments").jsonPrimitive.content)

        // Marks the s1 turn complete, so the next send starts from an idle session.
        compose.runOnIdle { vm.completeSession("s1") }
        compose.onNodeWithTag("chat-message-input").performTextInput("/deploy now")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") }
        // deploy is not in the server's command list, so the whole line, slash included, goes as
        // prompt text.
        assertEquals("/deploy now", body("/session/s1/prompt_async").getValue("parts").jsonArray[0].jsonObject.getValue("text").jsonPrimitive.content)
    }

    // Job 18: while a turn runs, a prompt goes at once by default, stopping the running turn first; with send behaviour
    // "queue" it waits for the turn to end.
    @Test
    fun promptWhileRunningGoesAtOnceOrWaitsInTheQueue() {
        server.on("POST", "/session/s1/prompt_async", 204, "")
        server.on("POST", "/session/s1/abort", 200, "true")
        // The last message is not completed, so the loaded session is running.
        messages(message("m1", "user", text("t1", "long job"), completed = false))
        // Each view model is stored under its behaviour string, so both can live in one store.
        // isSessionRunning reports every session as running.
        fun running(behaviour: String) = ViewModelProvider.create(viewModels, viewModelFactory {
            initializer { SessionViewModel(connection = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile)), initialSendBehavior = behaviour, isSessionRunning = { true }).also { it.connect() } }
        })[behaviour, SessionViewModel::class]
        val direct = running("interrupt")
        compose.runOnIdle { direct.selectSession("s1", "Fix the build", null) }
        await { direct.ui.value.historyLoaded && direct.ui.value.isRunning }
        compose.runOnIdle { direct.sendMessage("now please", false) }
        await { server.calls.count { it.path == "/session/s1/prompt_async" } == 1 }
        // Among the POST requests, the abort comes before the prompt.
        assertEquals(listOf("POST /session/s1/abort", "POST /session/s1/prompt_async"), server.paths().filter { it.startsWith("POST") })

        val queued = running("queue")
        compose.runOnIdle { queued.selectSession("s1", "Fix the build", null) }
        await { queued.ui.value.historyLoaded && queued.ui.value.isRunning }
        compose.runOnIdle { queued.sendMessage("after that", false) }
        // Sleeping 200 ms on the UI thread gives a queued prompt time to go out if it were going
        // to; the count must stay at 1.
        compose.runOnIdle { Thread.sleep(200) }
        assertEquals(1, server.calls.count { it.path == "/session/s1/prompt_async" })
        // Completing s1 ends the turn, which releases the queued prompt.
        compose.runOnIdle { queued.completeSession("s1") }
        await { server.calls.count { it.path == "/session/s1/prompt_async" } == 2 }
        assertEquals("after that", body("/session/s1/prompt_async").getValue("parts").jsonArray[0].jsonObject.getValue("text").jsonPrimitive.content)
        // There is still only one abort, from the interrupt view model; the queue view model never
        // aborted.
        assertEquals(1, server.calls.count { it.path == "/session/s1/abort" })
    }

    // Job 18: a prompt waiting behind a running turn stays with its session; opening another session drops it.
    @Test
    fun queuedPromptIsNotSentIntoTheNextSession() {
        // s2 has an empty history and a prompt endpoint, so a prompt sent into it would be
        // recorded.
        server.on("GET", "/session/s2", 200, """{"id":"s2","title":"Write docs","directory":"/w"}""")
        server.on("GET", "/session/s2/message", 200, "[]")
        server.on("POST", "/session/s2/prompt_async", 204, "")
        messages(message("m1", "user", text("t1", "long job"), completed = false))
        val vm = ViewModelProvider.create(viewModels, viewModelFactory {
            // Only s1 reports as running, so s2 is idle once it is opened.
            initializer { SessionViewModel(connection = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile)), initialSendBehavior = "queue", isSessionRunning = { it == "s1" }).also { it.connect() } }
        })[SessionViewModel::class]
        compose.runOnIdle { vm.selectSession("s1", "Fix the build", null) }
        await { vm.ui.value.historyLoaded && vm.ui.value.isRunning }
        compose.runOnIdle { vm.sendMessage("after that", false) }

        // The prompt is queued behind s1's turn when the user switches to s2.
        compose.runOnIdle { vm.selectSession("s2", "Write docs", null) }
        await { !vm.ui.value.isLoadingSession }
        // Completing s2 would release any queue still attached to the session now open.
        compose.runOnIdle { vm.completeSession("s2") }
        // The count below is read only after the quietOver(50) check passes.
        val quiet = server.quietOver(50)
        await { quiet() }
        // endsWith matches prompt_async for both s1 and s2.
        assertEquals(0, server.calls.count { it.path.endsWith("/prompt_async") })
    }

    // Job 19: the stop button aborts the running turn; a run silent for 150 s shows the stall notice, whose Stop aborts too.
    @Test
    fun stopAndStallNotice() {
        // A hand-driven clock in milliseconds, read by the view model through currentTime.
        var now = 1_000_000L
        server.on("POST", "/session/s1/prompt_async", 204, "")
        server.on("POST", "/session/s1/abort", 200, "true")
        messages(message("m1", "user", text("t1", "long job"), completed = false))
        val vm = ViewModelProvider.create(viewModels, viewModelFactory {
            initializer { SessionViewModel(connection = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile)), currentTime = { now }).also { it.connect() } }
        })[SessionViewModel::class]
        open(vm)
        await { vm.ui.value.historyLoaded }
        compose.onNodeWithTag("chat-message-input").performTextInput("go on")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") }

        // Moves the clock 200,000 ms, which is 200 s, past the 150 s silence that counts as a
        // stall.
        now += 200_000L
        // Runs the staleness check at the moved clock. The stall notice depends on runDiagnosis
        // being set.
        compose.runOnIdle { vm.maybeRefreshStaleSession() }
        await { vm.ui.value.runDiagnosis != null }
        // Scrolls the transcript until the stall's Stop button is composed, so it can be clicked.
        compose.onNodeWithTag("chat-transcript").performScrollToNode(hasTestTag("chat-stall-stop"))
        compose.onNodeWithTag("chat-stall-stop").performClick()
        await { !vm.ui.value.isRunning }
        assertTrue(server.paths().contains("POST /session/s1/abort"))
        // After the abort, the notice is gone together with the running state.
        compose.onNodeWithTag("chat-stall").assertDoesNotExist()
    }

    // Job 20: with auto-accept on (the stored setting), a permission is answered "once" as it comes, and no card shows.
    @Test
    fun autoAcceptAnswersPermissions() {
        // The reply to permission p2 is posted to this path.
        server.on("POST", "/session/s1/permissions/p2", 200, "true")
        messages()
        val events = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 4)
        val vm = ViewModelProvider.create(viewModels, viewModelFactory {
            initializer { SessionViewModel(connection = ProfileSession(profile, ProtocolDetectingOpenCodeApi(profile)), settings = events).also { it.connect() } }
        })[SessionViewModel::class]
        // The auto-accept flow is already true before the session opens, so the first permission
        // that arrives is answered automatically.
        vm.followAutoAccept(MutableStateFlow(true))
        open(vm)

        // A permission request p2 for session s1, asking to run a bash command.
        compose.runOnIdle { events.tryEmit(OpenCodeEvent.PermissionAsked(PermissionRequest("p2", "s1", "bash", listOf("npm test")))) }
        await { server.paths().contains("POST /session/s1/permissions/p2") }
        // Auto-accept answers with "once".
        assertEquals("once", body("/session/s1/permissions/p2").getValue("response").jsonPrimitive.content)
        compose.onNodeWithTag("chat-permission").assertDoesNotExist()
    }

    // Job 21: picking an option and sending answers the question; sending nothing picked is refused.
    @Test
    fun answeringAQuestion() {
        // The question's reply endpoint.
        server.on("POST", "/question/q1/reply", 200, "true")
        messages()
        val vm = viewModel()
        open(vm)
        // Two fixed options with custom = false, so only a listed option can be sent.
        val prompt = QuestionPrompt("Which database?", options = listOf(QuestionOption("Postgres"), QuestionOption("SQLite")), custom = false)
        // The question is injected straight into the ui state, with one empty answer list for its
        // single prompt.
        compose.runOnIdle { vm.uiState.update { it.copy(pendingQuestions = listOf(PendingQuestionUi(QuestionRequest("q1", "s1", listOf(prompt)), listOf(emptyList()), false, null))) } }
        compose.runOnIdle { vm.submitAnswers("q1") }
        // Sending with nothing picked shows this notice instead.
        compose.onNodeWithText("Answer required").assertExists()

        compose.onNodeWithTag("chat-question-option-SQLite").performClick()
        compose.onNodeWithTag("chat-question-submit").performClick()
        await { vm.ui.value.pendingQuestions.isEmpty() }
        // The answers go as one list per prompt holding the chosen option labels, here
        // [["SQLite"]].
        assertEquals("[[\"SQLite\"]]", body("/question/q1/reply").getValue("answers").toString())
    }

    // Job 23: long-pressing the last prompt offers its edit: it leaves the transcript and the server and returns to the composer.
    @Test
    fun editingTheLastPrompt() {
        // Both the prompt and its answer are deleted when the last prompt is edited.
        server.on("DELETE", "/session/s1/message/m1", 200, "true")
        server.on("DELETE", "/session/s1/message/m2", 200, "true")
        messages(message("m1", "user", text("t1", "rename the class")), message("m2", "assistant", text("t2", "Renamed.")))
        open(viewModel())

        // A long press on the prompt opens its action menu.
        compose.onNodeWithText("rename the class").performTouchInput { longClick() }
        // The history is emptied before the edit, so any reload after the deletes does not bring
        // the messages back.
        messages()
        compose.onNodeWithTag("chat-edit-message").performClick()
        // Waits for both deletes, the prompt's and its answer's.
        await { server.paths().containsAll(listOf("DELETE /session/s1/message/m1", "DELETE /session/s1/message/m2")) }
        compose.onNodeWithText("Renamed.").assertDoesNotExist()
        // The prompt's text returns to the composer.
        compose.onNodeWithTag("chat-message-input").assertTextEquals("rename the class")
    }

    // Job 23: a message the server refuses to delete comes back, with the error shown.
    @Test
    fun refusedDeleteBringsTheMessageBack() {
        // The server refuses to delete the answer and returns an error.
        server.on("DELETE", "/session/s1/message/m2", 500, """{"error":"locked"}""")
        messages(message("m1", "user", text("t1", "hi")), message("m2", "assistant", text("t2", "Hello there.")))
        val vm = viewModel()
        open(vm)

        compose.onNodeWithText("Hello there.").performTouchInput { longClick() }
        // Delete removes the message from the transcript before the server answers.
        compose.onNodeWithText("Delete").performClick()
        // The wait ends only once the error is shown and m2 is back in the list.
        await { vm.ui.value.errorMessage != null && vm.ui.value.messages.any { it.id == "m2" } }
        assertTrue(server.paths().contains("DELETE /session/s1/message/m2"))
        compose.onNodeWithText("Hello there.").assertExists()
    }

    // Job 24: a patch in the answer opens the files it changed, from the session's diff; the tools menu opens the session's files.
    @Test
    fun openingAPatchShowsItsDiff() {
        // As the server answers: the patch names its files at the top level, and the diff is the turn's, keyed by its user message.
        server.on("GET", "/session/s1/diff", 200, "[]")
        // This answer is keyed by path plus query string, so only a diff request for messageID m1
        // gets the file list.
        server.on("GET", "/session/s1/diff?messageID=m1", 200, """[{"file":"src/App.kt","patch":"@@ -1 +1 @@","additions":3,"deletions":1,"status":"modified"}]""")
        // The patch part lives in answer m2, whose parentID is the prompt m1. Its file path is
        // absolute under the session directory /w, while the diff names it relative to that
        // directory.
        messages(message("m1", "user", text("t1", "rename the class")), """{"info":{"id":"m2","sessionID":"s1","role":"assistant","parentID":"m1","time":{"created":3429,"completed":3430}},"parts":[{"id":"x","sessionID":"s1","messageID":"m2","type":"patch","hash":"2f715eb","files":["/w/src/App.kt"]}]}""")
        val vm = viewModel()
        open(vm)

        compose.onNodeWithTag("chat-activity").performClick()
        compose.onNodeWithTag("chat-patch").performClick()
        // The diff sheet opens once the patch diff has loaded.
        await { vm.ui.value.patchDiff is LoadedPart }
        // The label joins the file with its counts from additions and deletions: two spaces, then
        // +3 and −1, written with a minus sign rather than a hyphen.
        compose.onNodeWithText("src/App.kt  +3 −1").assertExists()
        // The diff is asked for the turn's user message m1, not for the answer m2 that holds the
        // patch.
        assertEquals("messageID=m1", server.calls.last { it.path == "/session/s1/diff" }.query)

        // The session's tools open its files.
        compose.runOnIdle { vm.dismissPatchDiff() }
        // The tools menu's files entry records "files" through its callback.
        compose.onNodeWithTag("chat-tools").performClick()
        compose.onNodeWithTag("chat-tools-files").performClick()
        assertEquals(listOf("files"), urls)
    }

    // Job 24: a prompt to a session whose context is nearly full (95,000 of the model's 100,000 tokens) compacts it first.
    @Test
    fun nearlyFullContextIsCompactedBeforeThePrompt() {
        // The provider list gives p1/m1 a context limit of 100,000 tokens.
        server.on("GET", "/provider", 200, """{"all":[{"id":"p1","models":{"m1":{"id":"m1","limit":{"context":100000}}}}],"default":{"p1":"m1"},"connected":["p1"]}""")
        server.on("POST", "/session/s1/summarize", 200, "true")
        server.on("POST", "/session/s1/prompt_async", 204, "")
        // The context used is input plus cache read: 90,000 + 5,000 = 95,000, which is 95% of the
        // limit.
        messages("""{"info":{"id":"m2","sessionID":"s1","role":"assistant","tokens":{"input":90000,"cache":{"read":5000}},"time":{"created":1,"completed":2}},"parts":[${text("t2", "Done.")}]}""")
        val vm = viewModel()
        open(vm)
        await { vm.ui.value.contextTokensUsed == 95_000L }

        // Selecting p1/m1 makes its 100,000-token limit the one the 95,000 used is measured
        // against.
        compose.onNodeWithTag("chat-model").performClick()
        compose.onNodeWithTag("chat-model-p1/m1").performClick()
        compose.onNodeWithTag("chat-message-input").performTextInput("next step")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") }

        val paths = server.paths()
        // The compaction must be in the list and come before the prompt; an index of -1, meaning
        // never sent, fails the range.
        assertTrue(paths.indexOf("POST /session/s1/summarize") in 0 until paths.indexOf("POST /session/s1/prompt_async"))
        // The compaction names the selected model.
        assertEquals("m1", body("/session/s1/summarize").getValue("modelID").jsonPrimitive.content)

        // A new session (the drawer's New session) has used none of its context: its first prompt is not compacted.
        server.on("POST", "/session", 200, """{"id":"s2","title":"New session","directory":"/w"}""")
        server.on("POST", "/session/s2/prompt_async", 204, "")
        // After the reset, the next send creates session s2 through POST /session.
        compose.runOnIdle { vm.resetSession() }
        compose.onNodeWithTag("chat-message-input").performTextInput("start over")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s2/prompt_async") }
        // The fresh session has used no context, so its prompt is sent without compacting.
        assertTrue(server.paths().none { it == "POST /session/s2/summarize" })
    }

    // Job 25: a pull request the transcript names shows as a chip, with its state from GitHub, and opens its page.
    @Test
    fun pullRequestChipOpensThePullRequest() {
        // The local server also stands in for the GitHub API. A closed pull request with merged
        // true is expected to show as MERGED.
        server.on("GET", "/repos/acme/app/pulls/12", 200, """{"state":"closed","merged":true,"additions":5,"deletions":2}""")
        // The pull request is found from a GitHub URL inside the answer text.
        messages(message("m2", "assistant", text("t2", "Opened https://github.com/acme/app/pull/12 for review.")))
        // The client gets null as its token and the local server as its base URL, with the
        // trailing slash trimmed before request paths are appended.
        val statuses = PullRequestStatusRepository(GitHubApiClient({ null }, OkHttpClient(), server.baseUrl.trimEnd('/')), CoroutineScope(Job()))
        val vm = viewModel()
        // The view model follows the status repository before the session opens, so the chip gets
        // its status as the transcript loads.
        vm.followPullRequests(statuses)
        open(vm)
        // Exactly one pull request must be found, and it must carry the merged state.
        await { vm.ui.value.pullRequests.singleOrNull()?.status?.state == PullRequestState.MERGED }

        compose.onNodeWithText("#12").assertExists()
        // Clicking the chip sends the pull request's page URL to onOpenUrl.
        compose.onNodeWithTag("chat-pr-12").performClick()
        assertEquals(listOf("https://github.com/acme/app/pull/12"), urls)
    }
}
