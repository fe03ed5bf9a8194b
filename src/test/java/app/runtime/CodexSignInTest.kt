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
    private val codex = app.codexRuntime()

    @Test
    fun onlyOpenAiCanBeSignedInAndOnlyThroughTheBrowserMethod() = runBlocking {
        val methods = codex.providerAuthMethods().getValue("openai")
        assertEquals(listOf("oauth" to "Sign in with ChatGPT", "api" to "OpenAI API key"), methods.map { it.type to it.label })
        val refused = runCatching { codex.authorizeProvider("openai", 1, emptyMap()) }.exceptionOrNull()
        assertTrue(refused is IllegalArgumentException)
        assertFalse(codex.removeProviderAuth("anthropic"))
        assertFalse(codex.setProviderApiKey("anthropic", "k", emptyMap()))
        assertFalse(codex.completeProviderOAuth("openai", 0, null))
    }

    /** The runtime with a stand-in `codex` (and proot that runs the rootfs's programs in place). */
    private fun installCodex(): File {
        val libraries = File(app.filesDir, "lib").apply { mkdirs() }
        app.applicationInfo.nativeLibraryDir = libraries.path
        File(libraries, "libproot.so").apply { writeText("#!/bin/sh\n${AgentSettingsJobsTest.PROOT}\n"); setExecutable(true, false) }
        val rootfs = app.codexClient.rootfs
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "codex")))
        File(rootfs, "usr/local/bin").mkdirs()
        File(rootfs, "usr/local/bin/codex").apply { writeText(APP_SERVER); setExecutable(true, false) }
        return rootfs
    }

    @Test
    fun signingInWithChatGptCompletesOnceCodexReportsIt() = runBlocking {
        installCodex()
        val authorization = codex.authorizeProvider("openai", 0, emptyMap())
        assertEquals("https://auth.openai.com/oauth?login=l1", authorization.url)
        withTimeout(10_000) { while (!codex.completeProviderOAuth("openai", 0, null)) delay(20) }
        assertEquals(Connected("0.50.0"), codex.engine.runtimeStatus.value)
        // The sign-in is used up.
        assertFalse(codex.completeProviderOAuth("openai", 0, null))
    }

    @Test
    fun aTurnKeepsTheAppInTheForegroundUntilCodexEndsIt() = runBlocking {
        val rootfs = installCodex()

        val session = codex.createSession("/workspace", null)
        codex.promptAsync(session.id, PromptRequest("Hello"))
        val keepAlive = ComponentName(app, CodexKeepAliveService::class.java)
        awaitIntent(keepAlive) { shadowOf(app).nextStartedService }
        File(rootfs, "finish").createNewFile()
        awaitIntent(keepAlive) { shadowOf(app).nextStoppedService }
    }

    @Test
    fun aTurnWhoseAppServerExitsEndsWithTheExitAndLetsTheAppGo() = runBlocking {
        val rootfs = installCodex()
        // This app-server is ended half a second after it starts the turn.
        File(rootfs, "usr/local/bin/codex").writeText(APP_SERVER.replace("while [ ! -f finish ]; do sleep 0.1; done", "sleep 0.5; kill ${'$'}${'$'}; exit"))
        val session = codex.createSession("/workspace", null)
        val errors = java.util.Collections.synchronizedList(ArrayList<String>())
        val watch = launch(kotlinx.coroutines.Dispatchers.IO) { codex.events().collect { if (it is OpenCodeEvent.SessionError) errors += it.message.toString() } }
        codex.promptAsync(session.id, PromptRequest("Hello"))
        val keepAlive = ComponentName(app, CodexKeepAliveService::class.java)
        awaitIntent(keepAlive) { shadowOf(app).nextStartedService }
        // The turn ends with the app-server's exit: the chat sees why, and the app is let go.
        awaitIntent(keepAlive) { shadowOf(app).nextStoppedService }
        withTimeout(10_000) { while (errors.isEmpty()) delay(20) }
        watch.cancel()
        assertTrue(errors.toString(), errors.single().contains("Codex stopped"))
    }

    @Test
    fun codexModelsComeFromItsModelListWithItsMarkedDefaultAndConnectedOnceAnAccountIsRead() = runBlocking {
        installCodex()
        val catalog = codex.providers()
        assertEquals(listOf("gpt-5", "gpt-5-codex"), catalog.all.single().models.keys.toList())
        assertEquals(listOf("openai"), catalog.connected)
        assertEquals("gpt-5-codex", codex.defaultModelId)
    }

    @Test
    fun aPromptWithoutEffortOrTierRunsWithTheDefaultModelsEffortAndTheDefaultTier() = runBlocking {
        val rootfs = installCodex()
        val session = codex.createSession("/workspace", null)
        codex.promptAsync(session.id, PromptRequest("Hello"))
        val turn = File(rootfs, "turns.txt").readText()
        File(rootfs, "finish").createNewFile()
        assertTrue(turn.contains("\"effort\":\"high\""))
        assertTrue(turn.contains("\"serviceTier\":\"default\""))
        assertFalse(turn.contains("\"model\""))
    }

    private suspend fun awaitIntent(component: ComponentName, next: () -> Intent?) = withTimeout(10_000) {
        while (true) {
            val intent = next()
            if (intent?.component == component) break
            if (intent == null) delay(20)
        }
    }

    companion object {
        /** `codex app-server`: answers each request; a sign-in succeeds at once; the turn ends once the file `finish` appears. */
        const val APP_SERVER = """[ "${'$'}1" = --version ] && { echo "codex-cli 0.50.0"; exit 0; }
while read -r line; do
  id=${'$'}(printf %s "${'$'}line" | sed -n 's/^{"jsonrpc":"2.0","id":\([0-9]*\).*/\1/p')
  case "${'$'}line" in
    *'"thread/start"'*) echo "{\"jsonrpc\":\"2.0\",\"id\":${'$'}id,\"result\":{\"thread\":{\"id\":\"th1\"}}}" ;;
    *'"turn/start"'*) printf '%s\n' "${'$'}line" >> turns.txt
      echo "{\"jsonrpc\":\"2.0\",\"id\":${'$'}id,\"result\":{\"turn\":{\"id\":\"t1\"}}}"
      (while [ ! -f finish ]; do sleep 0.1; done
       echo '{"jsonrpc":"2.0","method":"turn/completed","params":{"turn":{"id":"t1","status":"completed"}}}') & ;;
    *'"model/list"'*) echo "{\"jsonrpc\":\"2.0\",\"id\":${'$'}id,\"result\":{\"data\":[{\"id\":\"gpt-5\"},{\"id\":\"gpt-5-codex\",\"isDefault\":true,\"defaultReasoningEffort\":\"high\"}]}}" ;;
    *'"account/read"'*) echo "{\"jsonrpc\":\"2.0\",\"id\":${'$'}id,\"result\":{\"account\":{\"type\":\"chatgpt\"}}}" ;;
    *'"account/login/start"'*) echo "{\"jsonrpc\":\"2.0\",\"id\":${'$'}id,\"result\":{\"loginId\":\"l1\",\"authUrl\":\"https://auth.openai.com/oauth?login=l1\"}}"
      echo '{"jsonrpc":"2.0","method":"account/login/completed","params":{"loginId":"l1","success":true}}' ;;
    *) [ -n "${'$'}id" ] && echo "{\"jsonrpc\":\"2.0\",\"id\":${'$'}id,\"result\":{}}" ;;
  esac
done"""
    }
}
