package app.chat

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import app.navigation.ChatDeepLink
import app.runtime.AgentSettingsJobsTest
import app.runtime.CodexSignInTest
import app.runtime.StandIns
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.await
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.File
import java.time.Duration

/** Jobs 17 and 18 from the app's start: MainActivity opens a session handed over as a deep link on the chat route, and a prompt typed there goes to it, with or without the server's event stream. */
@RunWith(RobolectricTestRunner::class)
class ChatFromMainActivityTest {
    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        on("GET", "/session/s1", 200, """{"id":"s1","title":"Fix the build","directory":"/w"}""")
        on("GET", "/session/s1/message", 200, """[{"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t1","type":"text","text":"build it"}]}]""")
        on("POST", "/session/s1/prompt_async", 204, "")
        on("GET", "/session/s2", 200, """{"id":"s2","title":"Write docs","directory":"/w"}""")
        on("GET", "/session/s2/message", 200, """[{"info":{"id":"m2","sessionID":"s2","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t2","type":"text","text":"document it"}]}]""")
        on("POST", "/session", 200, """{"id":"s1","title":"New session","directory":"/w"}""")
        // No /global/event: the failing event stream must not take the chat down.
    }

    /** Onboarding done and the loopback server saved and selected, before the activity starts. */
    @get:Rule(order = 0)
    val connection = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication() as AndCodeApplication
            app.appPreferences().prefs.edit().putBoolean("onboarding_completed", true).commit()
            val manager = app.connections()
            val profiles = listOf(ConnectionProfile(id = "p", name = "test", baseUrl = server.baseUrl))
            manager.store.prefs.edit().putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), profiles)).commit()
            manager.profilesState.value = manager.loadProfiles()
            manager.select("p")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Closes the server and ends the stand-in programs a test started (the Codex app-server keeps running otherwise). */
    @After
    fun stop() {
        server.close()
        val mine = RuntimeEnvironment.getApplication().filesDir.path
        ProcessHandle.current().descendants().filter { process -> process.info().commandLine().map { it.contains(mine) }.orElse(false) }.forEach { it.destroyForcibly() }
    }

    private fun await(condition: () -> Boolean) = compose.await(server, condition)

    @Test
    fun deepLinkedSessionOpensAndTakesAPrompt() {
        compose.onNodeWithTag("chat-message-input").assertExists()
        // What MainActivity makes of an intent with target_session_id and runtime_id.
        compose.runOnUiThread { compose.activity.sessionState.value = ChatDeepLink(1, "s1", "p") }
        compose.waitForIdle()
        await { compose.onAllNodesWithText("build it").fetchSemanticsNodes().isNotEmpty() }
        // The opened session's title heads the chat (the link names only its id).
        await { compose.onAllNodesWithText("Fix the build").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") }
        val prompt = Json.parseToJsonElement(server.calls.last { it.path == "/session/s1/prompt_async" }.body).jsonObject
        assertEquals("add a test", prompt.getValue("parts").jsonArray[0].jsonObject.getValue("text").jsonPrimitive.content)

        // With no event stream the chat follows the turn by fetching its transcript: once the answer is complete, the chat stops waiting.
        await { server.paths().dropWhile { it != "POST /session/s1/prompt_async" }.contains("GET /session/s1/message") }
        server.on("GET", "/session/s1/message", 200, """[{"info":{"id":"m1","sessionID":"s1","role":"user","time":{"created":1,"completed":2}},"parts":[{"id":"t1","type":"text","text":"build it"}]},
            {"info":{"id":"m3","sessionID":"s1","role":"user","time":{"created":3}},"parts":[{"id":"t3","type":"text","text":"add a test"}]},
            {"info":{"id":"m4","sessionID":"s1","role":"assistant","time":{"created":4,"completed":5}},"parts":[{"id":"t4","type":"text","text":"Test added."}]}]""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        await { compose.onAllNodesWithText("Test added.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-waiting").assertDoesNotExist()
        compose.onNodeWithTag("chat-stop").assertDoesNotExist()
    }

    // The chat's first prompt, with no session open yet, creates one and goes to it.
    @Test
    fun firstPromptOnTheChatRouteCreatesASession() {
        await { (compose.activity.viewModelStore["chat-p"] as SessionViewModel?)?.ui?.value?.historyLoaded == true }
        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-send").performClick()
        await { server.paths().contains("POST /session/s1/prompt_async") }
        assertEquals("POST /session", server.paths().first { it.startsWith("POST") })
    }

    // A prompt sent while the chat of a just-picked server waits for its first health answer is held; once the history loads, it creates the session and goes to it.
    @Test
    fun firstPromptHeldUntilTheServerAnswersCreatesASession() {
        await { (compose.activity.viewModelStore["chat-p"] as SessionViewModel?)?.ui?.value?.historyLoaded == true }
        server.on("GET", "/global/health", 503, "")
        val manager = (RuntimeEnvironment.getApplication() as AndCodeApplication).connections()
        val profiles = listOf(ConnectionProfile(id = "q", name = "later", baseUrl = server.baseUrl))
        manager.store.prefs.edit().putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), profiles)).commit()
        manager.profilesState.value = manager.loadProfiles()
        manager.select("q")
        val chat = { compose.activity.viewModelStore["chat-q"] as SessionViewModel? }
        compose.waitForIdle()
        assertEquals(false, chat()!!.ui.value.historyLoaded)
        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-send").performClick()
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.0"}""")
        // The chat checks the server again 2 s after a failed check: the clock moves on while we wait.
        await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); server.paths().contains("POST /session/s1/prompt_async") }
        assertEquals(1, compose.onAllNodesWithText("add a test").fetchSemanticsNodes().size)
    }

    // Job 22: the fast mode picked in a Codex chat, offered for a model with a fast tier, is the app's Codex fast-mode
    // setting, and the chat's next turn asks codex app-server for that tier.
    @Test
    fun theChatsFastModeIsTheCodexFastModeSetting() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        val rootfs = AgentSettingsJobsTest.installRuntime(app)
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "codex")))
        // The Codex stand-in lists gpt-5-codex with its fast tier "priority", as the Codex CLI lists it.
        StandIns.cli(File(rootfs, "usr/local/bin/codex"), "codex.js")
        CodexSignInTest.signIn(rootfs)
        app.connections().selectConnection("codex-local")
        await { app.providerStatusManager().state.value.providers.all.any { it.id == "openai" } }
        // The picker lists Codex's models (the on-device OpenCode server, whose providers the settings read, has none stored).
        compose.onNodeWithTag("chat-model").performClick()
        await { compose.onAllNodes(hasTestTag("chat-model-openai/gpt-5-codex")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-model-openai/gpt-5-codex").performClick()
        compose.onNodeWithTag("chat-model").performClick()
        await { compose.onAllNodes(hasTestTag("chat-fast-mode")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-fast-mode").performClick()
        assertEquals(true, app.preferences().codexFastMode())
        assertEquals(true, app.settingsStore().settingsFlow.value.codexFastMode)
        Espresso.pressBack()
        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-send").performClick()
        await { CodexSignInTest.turns(rootfs).contains("\"serviceTier\":\"priority\"") }
    }

    // Job 18 with the general settings' "Enter to send": the keyboard's action key sends the prompt.
    @Test
    fun enterToSendSendsFromTheKeyboard() {
        (RuntimeEnvironment.getApplication() as AndCodeApplication).settingsStore().setEnterToSend(true)
        compose.runOnUiThread { compose.activity.sessionState.value = ChatDeepLink(1, "s1", "p") }
        await { compose.onAllNodesWithText("build it").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat-message-input").performTextInput("add a test")
        compose.onNodeWithTag("chat-message-input").performImeAction()
        await { server.paths().contains("POST /session/s1/prompt_async") }
    }

    // Job 18's attachments: a file picked for the composer goes with the next prompt only.
    @Test
    fun anAttachedFileGoesWithTheNextPromptOnly() {
        compose.runOnUiThread { compose.activity.sessionState.value = ChatDeepLink(1, "s1", "p") }
        await { compose.onAllNodesWithText("build it").fetchSemanticsNodes().isNotEmpty() }
        val file = java.io.File(compose.activity.cacheDir, "notes.txt").apply { writeText("remember the milk") }
        // What the system's file picker answers, to the composer's attach button.
        fun pick(picked: java.io.File) {
            compose.onNodeWithContentDescription("Attach files").performClick()
            val picker = shadowOf(compose.activity).nextStartedActivityForResult
            shadowOf(compose.activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picked)))
        }
        // A file that can't be read is not attached, and a toast says so.
        pick(java.io.File(compose.activity.cacheDir, "gone.txt"))
        await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Could not attach the file" }
        pick(file)
        await { (compose.activity.viewModelStore["chat-p"] as SessionViewModel).ui.value.attachments.isNotEmpty() }
        fun prompt(text: String): kotlinx.serialization.json.JsonArray {
            compose.onNodeWithTag("chat-message-input").performTextInput(text)
            compose.onNodeWithTag("chat-send").performClick()
            await { server.calls.any { it.path == "/session/s1/prompt_async" && it.body.contains(text) } }
            return Json.parseToJsonElement(server.calls.last { it.path == "/session/s1/prompt_async" }.body).jsonObject.getValue("parts").jsonArray
        }
        assertEquals(2, prompt("read this").size)
        assertEquals(1, prompt("and this").size)
    }

    // Job 18's per-session drafts: text typed and left unsent in one session is back in the composer when that session is opened again.
    @Test
    fun aDraftComesBackWhenItsSessionIsReopened() {
        fun open(sessionId: String, shown: String) {
            compose.runOnUiThread { compose.activity.sessionState.value = ChatDeepLink(1, sessionId, "p") }
            await { compose.onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty() }
        }
        fun composerText() = compose.onNodeWithTag("chat-message-input").fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        open("s1", "build it")
        compose.onNodeWithTag("chat-message-input").performTextInput("half a thought")
        open("s2", "document it")
        assertEquals("", composerText())
        open("s1", "build it")
        assertEquals("half a thought", composerText())
    }
}
