/*
 * Checks the Codex runtime's openai sign-in and its turns against the codex.js CLI, which
 * StandIns.cli installs into the proot set up by AgentSettingsJobsTest.installRuntime. Sign-in
 * offers two methods. Index 0 is the browser flow, which completes only after its URL has been
 * fetched. Other providers and the key method are refused for it. Writing root/.codex/auth.json
 * stands for a finished sign-in, after which openai counts as connected. Turns are followed
 * through the start and stop intents for CodexKeepAliveService that the Robolectric application
 * records, and through the session files Codex writes under root/.codex/sessions.
 */
package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import androidx.test.core.app.ApplicationProvider
import android.content.ComponentName
import android.content.Intent
import app.agent.status.Connected
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.runtime.local.CodexKeepAliveService
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 14: Codex offers ChatGPT sign-in and an API key for OpenAI, and nothing else; a turn keeps the app running. */
@RunWith(RobolectricTestRunner::class)
class CodexSignInTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * Each test gets its own runtime object from the application; the tests share no files through
     * it beyond what each installs.
     */
    private val codex = app.codexRuntime()

    @Test
    fun onlyOpenAiCanBeSignedInAndOnlyThroughTheBrowserMethod() = runBlocking {
        val methods = codex.providerAuthMethods().getValue("openai")
        // Index 0 is oauth and index 1 is api, so calling authorizeProvider with 1 asks the key
        // method for a browser flow, and it is refused with IllegalArgumentException.
        assertEquals(listOf("oauth" to "Sign in with ChatGPT", "api" to "OpenAI API key"), methods.map { it.type to it.label })
        val refused = runCatching { codex.authorizeProvider("openai", 1, emptyMap()) }.exceptionOrNull()
        assertTrue(refused is IllegalArgumentException)
        // Only openai is handled: removing or setting a key for anthropic returns false, and
        // completing a flow that was never started returns false.
        assertFalse(codex.removeProviderAuth("anthropic"))
        assertFalse(codex.setProviderApiKey("anthropic", "k", emptyMap()))
        assertFalse(codex.completeProviderOAuth("openai", 0, null))
    }

    /** The runtime with the Codex stand-in ([first]: a variation of it) on the proot stand-in. */
    private fun installCodex(first: String = ""): File {
        // Writes metadata naming opencode and codex, then installs codex.js as
        // usr/local/bin/codex; first is handed to StandIns.cli unchanged, and the exit test below
        // passes a shell wrapper through it.
        val rootfs = AgentSettingsJobsTest.installRuntime(app)
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "codex")))
        StandIns.cli(File(rootfs, "usr/local/bin/codex"), "codex.js", first)
        return rootfs
    }

    @Test
    fun signingInWithChatGptCompletesOnceCodexReportsIt() = runBlocking {
        installCodex()
        val authorization = codex.authorizeProvider("openai", 0, emptyMap())
        // Before the sign-in page has been fetched, completion reports false instead of blocking.
        assertFalse(codex.completeProviderOAuth("openai", 0, null))
        // The browser on the sign-in page.
        java.net.URL(authorization.url).readText()
        // Completion is polled every 20 ms for up to 10 s; once it succeeds, the engine reports
        // Connected with the CLI's version 0.50.0.
        withTimeout(10_000) { while (!codex.completeProviderOAuth("openai", 0, null)) delay(20) }
        assertEquals(Connected("0.50.0"), codex.engine.runtimeStatus.value)
        // The sign-in is used up.
        assertFalse(codex.completeProviderOAuth("openai", 0, null))
    }

    @Test
    fun aTurnKeepsTheAppInTheForegroundUntilCodexEndsIt() = runBlocking {
        signIn(installCodex())
        val session = codex.createSession("/workspace", null)
        // promptAsync returns before the turn ends, so the start intent and then the stop intent
        // are awaited in that order.
        codex.promptAsync(session.id, PromptRequest("Hello"))
        val keepAlive = ComponentName(app, CodexKeepAliveService::class.java)
        awaitIntent(keepAlive) { shadowOf(app).nextStartedService }
        awaitIntent(keepAlive) { shadowOf(app).nextStoppedService }
    }

    /**
     * The wrapper runs codex.js only for the app-server command and forwards its output line by
     * line. When it sees turn/completed, it waits 0.5 s and kills its own shell (whose pid $$ is
     * saved in p) instead of forwarding that line, so the app never receives the completion.
     */
    @Test
    fun aTurnWhoseAppServerExitsEndsWithTheExitAndLetsTheAppGo() = runBlocking {
        // This app-server is ended half a second after it starts the turn, before the turn completes.
        signIn(installCodex("p=${'$'}${'$'}; [ \"${'$'}1\" = app-server ] && node '${File("stubs/codex.js").absolutePath}' \"${'$'}@\" | while IFS= read -r l; do " +
            "case \"${'$'}l\" in *'\"turn/completed\"'*) sleep 0.5; kill ${'$'}p; exit ;; esac; printf '%s\\n' \"${'$'}l\"; done"))
        val session = codex.createSession("/workspace", null)
        val errors = java.util.Collections.synchronizedList(ArrayList<String>())
        // Errors are collected on IO from the events flow before the prompt is sent, so an early
        // SessionError is not missed; the list is synchronized because the collector runs on
        // another thread.
        val watch = launch(kotlinx.coroutines.Dispatchers.IO) { codex.events().collect { if (it is OpenCodeEvent.SessionError) errors += it.message.toString() } }
        codex.promptAsync(session.id, PromptRequest("Hello"))
        val keepAlive = ComponentName(app, CodexKeepAliveService::class.java)
        awaitIntent(keepAlive) { shadowOf(app).nextStartedService }
        // The turn ends with the app-server's exit: the chat sees why, and the app is let go.
        awaitIntent(keepAlive) { shadowOf(app).nextStoppedService }
        // The error can arrive after the stop intent, so it is polled for separately.
        withTimeout(10_000) { while (errors.isEmpty()) delay(20) }
        watch.cancel()
        // Exactly one SessionError is expected, and its text must say that Codex stopped.
        assertTrue(errors.toString(), errors.single().contains("Codex stopped"))
    }

    @Test
    fun codexModelsComeFromItsModelListWithItsMarkedDefaultAndConnectedOnceAnAccountIsRead() = runBlocking {
        val rootfs = installCodex()
        // Before auth.json exists, no provider counts as connected.
        assertEquals(emptyList<String>(), codex.providers().connected)
        signIn(rootfs)
        val catalog = codex.providers()
        // The models keep the order of Codex's model list, and the one it marks as default becomes
        // defaultModelId.
        assertEquals(listOf("gpt-5-codex", "gpt-5"), catalog.all.single().models.keys.toList())
        assertEquals(listOf("openai"), catalog.connected)
        assertEquals("gpt-5-codex", codex.defaultModelId)
    }

    @Test
    fun aPromptWithoutEffortOrTierRunsWithTheDefaultModelsEffortAndTheDefaultTier() = runBlocking {
        val rootfs = installCodex()
        signIn(rootfs)
        val session = codex.createSession("/workspace", null)
        codex.promptAsync(session.id, PromptRequest("Hello"))
        // Polls the session files until one holds a turn. With no effort or tier in the prompt,
        // the default model's effort medium and tier default are sent, and model goes as null.
        withTimeout(10_000) { while (!turns(rootfs).contains("\"turn\"")) delay(20) }
        val turn = turns(rootfs)
        assertTrue(turn.contains("\"effort\":\"medium\""))
        assertTrue(turn.contains("\"serviceTier\":\"default\""))
        assertTrue(turn.contains("\"model\":null"))
    }

    /**
     * Polls next until it yields an intent for component, giving up after 10 s. An intent for
     * another component is skipped with no delay so the queue drains quickly; only an empty queue
     * waits 20 ms.
     */
    private suspend fun awaitIntent(component: ComponentName, next: () -> Intent?) = withTimeout(10_000) {
        while (true) {
            val intent = next()
            if (intent?.component == component) break
            if (intent == null) delay(20)
        }
    }

    /**
     * The helpers take the rootfs as an argument, so they work without a test instance.
     */
    companion object {
        /** Codex signed in with ChatGPT, as its sign-in leaves it. */
        fun signIn(rootfs: File) = File(rootfs, "root/.codex/auth.json").apply { parentFile?.mkdirs() }.writeText("""{"email":"me@example.com"}""")

        /** The turns Codex was asked for: the lines of its threads' session files. */
        fun turns(rootfs: File): String = File(rootfs, "root/.codex/sessions").listFiles().orEmpty().joinToString("\n") { it.readText() }
    }
}
