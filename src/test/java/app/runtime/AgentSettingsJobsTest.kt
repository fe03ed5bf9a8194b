package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import androidx.test.core.app.ApplicationProvider
import app.agent.status.Connected
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Jobs 13 and 15: the Claude Code and Antigravity settings run their CLIs in the runtime (here a
 * stand-in proot that runs the root filesystem's scripts): version, sign-in with a code, approval mode.
 */
@RunWith(RobolectricTestRunner::class)
class AgentSettingsJobsTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val rootfs get() = app.codexClient.rootfs

    @Before
    fun installFakeRuntime() {
        installProot(app)
        rootfs.mkdirs()
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "antigravity")))
        script(File(rootfs, "usr/local/bin/agy"), AGY)
        File(rootfs, AntigravityInstaller.VERSION_PATH).apply { parentFile?.mkdirs() }.writeText("1.6.0")
        script(File(rootfs, "usr/bin/claude"), CLAUDE)
    }

    private fun <T> await(flow: StateFlow<T>, predicate: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(predicate) } }

    private fun antigravity(): AntigravityController = app.antigravity()

    @Test
    fun antigravitySignsInWithTheCodeFromTheBrowserAndOut() {
        val controller = antigravity()
        val installed = await(controller.state) { it.installed }
        assertEquals("1.6.0", installed.version)
        controller.beginAuth()
        val waiting = await(controller.state) { it.auth is AwaitingBrowser }.auth as AwaitingBrowser
        assertEquals("https://accounts.google.com/o/oauth2/auth?client=agy", waiting.url)
        controller.submitAuthCode(" good ")
        await(controller.state) { it.auth is SignedInGoogle }
        assertTrue(File(rootfs, AntigravityLogin.TOKEN_PATH).isFile)
        controller.logout()
        await(controller.state) { it.auth == PendingStatus }
        assertFalse(File(rootfs, AntigravityLogin.TOKEN_PATH).exists())
    }

    @Test
    fun aRefusedAntigravityCodeEndsTheSignInWithItsExitCode() {
        val controller = antigravity()
        controller.beginAuth()
        await(controller.state) { it.auth is AwaitingBrowser }
        controller.submitAuthCode("wrong")
        val failed = await(controller.state) { it.auth is Failed }.auth as Failed
        assertEquals("Antigravity sign-in stopped (exit code 3)", failed.message)
    }

    @Test
    fun antigravityModeIsKeptForNewRunsAndTheSession() {
        val controller = antigravity()
        controller.backend.store.createSession("s1", "/workspace", "Fix")
        controller.setMode(AgentMode.FULL_ACCESS, "s1")
        assertEquals(AgentMode.FULL_ACCESS, await(controller.state) { it.permissionMode == AgentMode.FULL_ACCESS }.permissionMode)
        assertEquals("FULL_ACCESS", controller.backend.modeFile.readText())
        assertEquals("FULL_ACCESS", controller.backend.store.records.getValue("s1").permissionMode)
    }

    private fun claude(): ChatViewModel = app.claudeCodeManager

    @Test
    fun claudeSettingsShowTheInstalledVersionPresetAndMode() {
        val manager = claude()
        assertEquals("2.0.1", await(manager.uiState) { it.installed }.version)
        val preset = manager.service.prompts.save("Reviewer", "Review every change")
        manager.setItemStatus(preset, null)
        manager.service.setPermissionMode(ConfigOption.PLAN)
        val state = await(manager.uiState) { it.systemPromptId == preset && it.permissionMode == ConfigOption.PLAN }
        assertEquals(listOf(preset), state.systemPromptPresets)
        assertEquals(Connected("2.0.1"), manager.service.installState.value)
    }

    @Test
    fun claudeTitlesAChatFromItsFirstMessage() = runBlocking {
        val manager = claude()
        val title = ChatTitleGenerator(manager.service, PromptRequest("Plan a week in Kyoto with temples")).invoke(this)
        assertEquals("Trip to Kyoto", title)
    }

    @Test
    fun claudeCommandsAreItsCommandFilesNamedByFolder() = runBlocking {
        File(rootfs, "root/.claude/commands/git").mkdirs()
        File(rootfs, "root/.claude/commands/git/commit.md").writeText("---\ndescription: \"Commit the staged changes\"\n---\nCommit.")
        File(rootfs, "workspace/.claude/commands").mkdirs()
        File(rootfs, "workspace/.claude/commands/review.md").writeText("Review the diff.")
        File(rootfs, "workspace/.claude/commands/notes.txt").writeText("not a command")
        val commands = claude().service.commands()
        assertEquals(listOf("git:commit" to "Commit the staged changes", "review" to null), commands.map { it.name to it.description })
    }

    /** Starts a stand-in `claude auth login` that prints the page, reads a code and signs in on "good". */
    private fun claudeLogin(manager: ChatViewModel): ClaudeConfig {
        val session = manager.service.loginSession
        session.state.value = LoginStarting
        val process = ProcessBuilder("/bin/sh", "-c", CLAUDE_LOGIN).directory(rootfs).redirectErrorStream(true).start()
        session.process = process
        session.readerJob = session.scope.launch(block = ProcessOutputCollector(process, session))
        return session
    }

    @Test
    fun claudeSignInOpensThePageAndReadsTheAccountAfterTheCode() {
        val manager = claude()
        val session = claudeLogin(manager)
        val waiting = await(manager.uiState) { it.auth is AwaitingBrowserInfo }.auth as AwaitingBrowserInfo
        assertEquals("https://claude.ai/oauth/authorize?code=true", waiting.url)
        session.state.value = InputSent
        session.process!!.outputStream.apply { write("good\n".toByteArray()); flush() }
        val signedIn = await(manager.uiState) { it.auth is SignedInAccount }
        assertEquals("me@example.com", signedIn.signedInAccount)
    }

    @Test
    fun aClaudeSignInThatEndsWithoutAnAccountFails() {
        val manager = claude()
        val session = claudeLogin(manager)
        await(session.state) { it is AwaitingBrowserInfo }
        session.process!!.outputStream.apply { write("later\n".toByteArray()); flush() }
        val failed = await(session.state) { it is Failed } as Failed
        assertEquals(app.getString(R.string.run_error_claude_auth_failed), failed.message)
        assertTrue(failed.transcript.contains("Visit https://claude.ai/oauth/authorize?code=true"))
    }

    @Test
    fun aClaudeChatRepliesAndItsNextPromptResumesTheClaudeSession() = runBlocking {
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        val runs = File(rootfs, "runs.txt")
        claude.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        withTimeout(20_000) { while (claude.messages(session.id).none { it.info.role == "assistant" && it.info.time.completed != null }) delay(50) }
        assertEquals("Hello", claude.messages(session.id).last().parts.first { it.type == "text" }.text)
        claude.promptAsync(session.id, PromptRequest("And food?"))
        withTimeout(20_000) { while (runs.readLines().size < 2) delay(50) }
        assertTrue(runs.readLines()[1].contains("--resume c-1 -- And food?"))
    }

    @Test
    fun anMcpServerAddedOnTheClaudePageIsTheUsersForEveryChatFolder() = runBlocking {
        // As Claude Code does: `mcp add` keeps a server for the folder it runs in (the app runs it in /root), or for the user with `--scope user`.
        script(File(rootfs, "usr/bin/claude"), """if [ "${'$'}1 ${'$'}2" = "mcp add" ]; then
  mkdir -p root; case " ${'$'}* " in *" --scope user "*) echo '{"mcpServers":{"docs":{}}}' ;; *) echo '{"projects":{"/root":{"mcpServers":{"docs":{}}}}}' ;; esac > root/.claude.json
fi""")
        app.claudeCodeController.addMcpServer(kotlinx.serialization.json.buildJsonObject { put("name", JsonPrimitive("docs")); put("url", JsonPrimitive("https://docs.test/mcp")) })
        // The runs in the chats' folders (/workspace/...) read the user's servers, where the app keeps Claude's (McpConfigStore).
        assertTrue(McpConfigStore.readServers(File(rootfs, "root/.claude.json"), "claude")?.has("docs") == true)
    }

    @Test
    fun aClaudeChatsFirstPromptWithItsOwnModelTitlesTheChat() = runBlocking {
        // This Claude Code writes no title of its own.
        script(File(rootfs, "usr/bin/claude"), CLAUDE.replace("""echo '"Trip to Kyoto!"'""", "true"))
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        claude.promptAsync(session.id, PromptRequest("Plan a week in Kyoto", modelId = "opus", variant = "max"))
        assertEquals("Plan a week in Kyoto", claude.session(session.id).title)
        assertEquals("opus", claude.sessions.getValue(session.id).model)
        withTimeout(20_000) { while (claude.messages(session.id).none { it.info.role == "assistant" && it.info.time.completed != null }) delay(50) }
        // Claude's own efforts run up to "max" (the model sheet offers them all); each reaches the CLI.
        assertTrue(File(rootfs, "runs.txt").readText().contains("--model opus --effort max"))
    }

    @Test
    fun aClaudeRunThatStopsWithoutAResultSaysTheAgentProcessEnded() = runBlocking {
        // This Claude Code stops after its reply, with no result line.
        script(File(rootfs, "usr/bin/claude"), CLAUDE.replace("""echo '{"type":"result","subtype":"success","is_error":false,"session_id":"c-1"}'""", "exit 3"))
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        claude.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        withTimeout(20_000) { while (claude.messages(session.id).none { it.info.error != null }) delay(50) }
        assertEquals(app.getString(R.string.error_process_finished, "exit code 3"), claude.messages(session.id).last().info.error!!.message)
    }

    @Test
    fun aSkillClaudeNoLongerListsLeavesTheClaudeChatsSkills() = runBlocking {
        // This Claude Code lists the skills of skills.txt in its system line.
        script(File(rootfs, "usr/bin/claude"), CLAUDE.replace("""echo '{"type":"system","session_id":"c-1","model":"claude-sonnet"}'""", """echo "{\"type\":\"system\",\"session_id\":\"c-1\",\"skills\":${'$'}(cat skills.txt)}""""))
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        val skills = File(rootfs, "skills.txt").apply { writeText("[\"review\"]") }
        suspend fun reply(runs: Int) = withTimeout(20_000) { while (claude.messages(session.id).count { it.info.role == "assistant" && it.info.time.completed != null } < runs) delay(50) }
        claude.promptAsync(session.id, PromptRequest("Review this"))
        reply(1)
        assertEquals(listOf("review"), claude.skills().map { it.name })
        // The skill is removed: the next run lists none, and the chat offers it no more.
        skills.writeText("[]")
        claude.promptAsync(session.id, PromptRequest("And now?"))
        reply(2)
        assertEquals(emptyList<String>(), claude.skills().map { it.name })
    }

    @Test
    fun anAntigravityChatRepliesAndItsNextPromptContinuesTheConversation() = runBlocking {
        val antigravity = app.antigravityTarget
        val session = antigravity.createSession("/workspace", null)
        val runs = File(rootfs, "runs.txt")
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        // The reply is complete once the run has ended and its session record holds the conversation.
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).conversationId == null) delay(50) }
        assertEquals("Hello", antigravity.messages(session.id).last().parts.first { it.type == "text" }.text)
        antigravity.promptAsync(session.id, PromptRequest("And food?"))
        withTimeout(20_000) { while (!runs.isFile || runs.readLines().size < 2) delay(50) }
        assertTrue(runs.readLines()[1].contains("--resume conv-9 --print And food?"))
    }

    @Test
    fun anAntigravityModelListedWithItsEffortRunsAsThatModelAndEffort() = runBlocking {
        // `agy models`: a line a model, its id ending in a known effort, then its label.
        script(File(rootfs, "usr/local/bin/agy"), "if [ \"${'$'}1\" = models ]; then echo 'gemini-3-pro-high Gemini 3 Pro (High)'; exit 0; fi\n" + AGY)
        val antigravity = app.antigravityTarget
        antigravity.refresh()
        val model = antigravity.providers().providers.single().models.values.single()
        assertEquals("gemini-3-pro-high", model.id)
        assertEquals("Gemini 3 Pro (High)", model.name)
        val session = antigravity.createSession("/workspace", null)
        val runs = File(rootfs, "runs.txt")
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto", modelId = model.id))
        withTimeout(20_000) { while (!runs.isFile || runs.readLines().isEmpty()) delay(50) }
        assertTrue(runs.readLines()[0].contains("--model gemini-3-pro --effort high"))
        // The reply carries the model picked (the chat reopens a session with its last reply's model), not the name agy reports.
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).conversationId == null) delay(50) }
        assertEquals("gemini-3-pro-high", antigravity.messages(session.id).last().info.model!!.modelId)
    }

    @Test
    fun antigravityWithNoModelsListedOffersTheAccountDefault() = runBlocking {
        // This agy lists no models (`agy models` fails), so its account's default model is the one offered.
        val antigravity = app.antigravityTarget
        antigravity.refresh()
        val catalog = antigravity.providers()
        assertEquals(listOf("Account default"), catalog.providers.single().models.values.map { it.name })
        assertEquals(mapOf("antigravity" to "default"), catalog.defaults)
    }

    @Test
    fun anAntigravityChatIsTitledByAntigravityAfterItsFirstPrompt() = runBlocking {
        // The title is asked of the listed flash model at low effort, in plan mode.
        val antigravity = app.antigravityTarget
        antigravity.store.modelEntries = listOf(ModelEntry("pro-high"), ModelEntry("flash-low"), ModelEntry("flash-high"))
        val session = antigravity.createSession("/workspace", null)
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto with temples"))
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).title != "Kyoto week") delay(50) }
        assertEquals("Kyoto week", antigravity.session(session.id).title)
        assertTrue(File(rootfs, "titles.txt").readText().startsWith("--model flash --effort low --approval-mode plan --print"))
    }

    @Test
    fun deletingAnAntigravityChatRemovesItsRecordHistoryAndAttachments() = runBlocking {
        val antigravity = app.antigravityTarget
        val session = antigravity.createSession("/workspace", null)
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).conversationId == null) delay(50) }
        val attachments = File(antigravity.store.dataDir, "workspace/.andcode-attachments/${session.id}").apply { mkdirs() }
        assertTrue(antigravity.deleteSession(session.id, "/workspace"))
        assertFalse(session.id in antigravity.store.records)
        assertTrue(antigravity.messages(session.id).isEmpty())
        assertFalse(File(antigravity.store.dataDir, "antigravity-messages.json").readText().contains(session.id))
        assertFalse(attachments.exists())
        assertFalse(antigravity.deleteSession(session.id, "/workspace"))
    }

    companion object {
        /** Writes [text] as an executable shell script at [file]. */
        fun script(file: File, text: String) {
            file.parentFile?.mkdirs()
            file.writeText("#!/bin/sh\n$text\n")
            file.setExecutable(true, false)
        }

        /** The app's native library folder holds [PROOT] as its proot. */
        fun installProot(app: AndCodeApplication) {
            val libraries = File(app.filesDir, "lib").apply { mkdirs() }
            app.applicationInfo.nativeLibraryDir = libraries.path
            script(File(libraries, "libproot.so"), PROOT)
        }

        /** An installed OpenCode runtime on [PROOT]; its root filesystem (made, empty) is returned. */
        fun installRuntime(app: AndCodeApplication): File {
            installProot(app)
            val rootfs = app.codexClient.rootfs.apply { mkdirs() }
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode")))
            return rootfs
        }

        /** Runs the root filesystem's scripts in place of proot: `-r` names the root (its bin folders come first on PATH), the program follows `-w`. */
        const val PROOT = """while [ ${'$'}# -gt 0 ]; do
  case "${'$'}1" in
    -r) root="${'$'}2"; shift 2 ;;
    -b) shift 2 ;;
    -w) shift 2; break ;;
    *) shift ;;
  esac
done
cd "${'$'}root" || exit 1
PATH="${'$'}root/usr/local/bin:${'$'}root/usr/bin:${'$'}PATH"
if [ "${'$'}1" = /bin/sh ]; then exec /bin/sh -c "${'$'}(printf %s "${'$'}3" | sed "s#/usr/#${'$'}root/usr/#g")"; fi
prog="${'$'}1"; shift
exec /bin/sh "${'$'}root${'$'}prog" "${'$'}@""""

        /** `agy`: a stream-json reply (its arguments go to runs.txt) or a title for `--print` (its arguments go to titles.txt); `agy auth login` prints the page, reads the code (ended by a carriage return, as at its prompt), signs in on "good", else exits 3. */
        const val AGY = """case "${'$'}*" in
  *--output-format*) echo "${'$'}*" >> runs.txt
    echo '{"type":"init","session_id":"conv-9","model":"gemini-flash"}'
    echo '{"type":"message","role":"assistant","content":"Hello","delta":true}'
    echo '{"type":"result","status":"success"}'; exit 0 ;;
  *--print*) echo "${'$'}*" >> titles.txt; echo "Kyoto week"; exit 0 ;;
esac
echo "Open https://accounts.google.com/o/oauth2/auth?client=agy in your browser"
code=${'$'}(dd bs=1 count=5 2>/dev/null | tr -d '\r')
if [ "${'$'}code" = good ]; then mkdir -p root/.gemini/antigravity-cli && echo token > root/.gemini/antigravity-cli/antigravity-oauth-token; exit 0; fi
exit 3"""

        /** `claude`: a title for `--print` (its `--tools` takes every value up to `--`, as the CLI's does), a short stream-json reply for `-p` (its arguments go to runs.txt; two subscription usage readings, the five-hour and then the weekly window), else its version. */
        const val CLAUDE = """case "${'$'}1" in
  --print) case " ${'$'}* " in *" -- "*) echo '"Trip to Kyoto!"' ;; *) echo 'was read as a value of --tools, not as a prompt' >&2; exit 1 ;; esac ;;
  -p) echo "${'$'}*" >> runs.txt
    echo '{"type":"system","session_id":"c-1","model":"claude-sonnet"}'
    echo '{"type":"rate_limit_event","rate_limit_info":{"unifiedWindows":{"five_hour":{"usedPercent":40}}}}'
    echo '{"type":"assistant","message":{"id":"m1","content":[{"type":"text","text":"Hello"}]}}'
    echo '{"type":"rate_limit_event","rate_limit_info":{"rateLimitType":"seven_day","usedPercent":60}}'
    echo '{"type":"result","subtype":"success","is_error":false,"session_id":"c-1"}' ;;
  *) echo '2.0.1 (Claude Code)' ;;
esac"""

        const val CLAUDE_LOGIN = """echo "Visit https://claude.ai/oauth/authorize?code=true to sign in"
read code
if [ "${'$'}code" = good ]; then mkdir -p root && echo '{"oauthAccount":{"emailAddress":"me@example.com"}}' > root/.claude.json; fi
exit 0"""
    }
}
