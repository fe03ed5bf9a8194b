/*
 * Drives the application's agent controllers against scripts placed in the runtime rootfs. It
 * checks version display, browser sign-in with a code, approval modes, chat replies that resume
 * sessions, titles, commands, skills, MCP servers, session deletion and git status. Before each
 * test, installFakeRuntime writes runtime metadata and puts agy and claude scripts in place that
 * append their arguments to runs.txt, so tests can assert the exact command lines. Because the
 * CLIs run as separate processes, most checks wait on a StateFlow or poll the messages with a
 * 20-second timeout.
 */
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
 * Jobs 13 and 15: the Claude Code and Antigravity settings run their CLIs in the runtime (here the
 * proot stand-in and the CLI stand-ins of stubs/): version, sign-in with a code, approval mode.
 */
@RunWith(RobolectricTestRunner::class)
class AgentSettingsJobsTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * A getter, so each use reads codexClient.rootfs afresh rather than a value captured at
     * construction.
     */
    private val rootfs get() = app.codexClient.rootfs

    @Before
    fun installFakeRuntime() {
        StandIns.installProot(app)
        rootfs.mkdirs()
        // The metadata marks the runtime as installed with the opencode and antigravity
        // components. The agy version shown by the controller comes from the VERSION_PATH file
        // written below.
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "antigravity")))
        // agy and claude record their arguments in runs.txt.
        StandIns.cli(File(rootfs, "usr/local/bin/agy"), "agy.js", "echo \"${'$'}*\" >> '$runs'")
        File(rootfs, AntigravityInstaller.VERSION_PATH).apply { parentFile?.mkdirs() }.writeText("1.6.0")
        StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js", "echo \"${'$'}*\" >> '$runs'")
    }

    /**
     * Each test asserts the argument order of the CLI runs by reading this file.
     */
    private val runs get() = File(rootfs, "runs.txt")

    /** Antigravity signed in, as its sign-in leaves it. */
    private fun antigravitySignedIn() = File(rootfs, AntigravityLogin.TOKEN_PATH).apply { parentFile?.mkdirs() }.writeText("token")

    /** The code a sign-in page shows: the stand-ins' pages show their state. */
    private fun code(url: String) = url.substringAfter("state=").substringBefore('&')

    /**
     * Blocks until the flow emits a value matching predicate, failing after 20 seconds. A
     * StateFlow replays its current value, so an already-matching state returns at once.
     */
    private fun <T> await(flow: StateFlow<T>, predicate: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(predicate) } }

    private fun antigravity(): AntigravityController = app.antigravity()

    @Test
    fun antigravitySignsInWithTheCodeFromTheBrowserAndOut() {
        val controller = antigravity()
        // The installed state arrives asynchronously. The version 1.6.0 is the one written to
        // VERSION_PATH in setup.
        val installed = await(controller.state) { it.installed }
        assertEquals("1.6.0", installed.version)
        controller.beginAuth()
        val waiting = await(controller.state) { it.auth is AwaitingBrowser }.auth as AwaitingBrowser
        assertTrue(waiting.url.startsWith("https://accounts.google.com/o/oauth2/auth?"))
        // The code is the page URL's state parameter, padded with spaces. The sign-in still
        // succeeding shows that submitAuthCode trims it.
        controller.submitAuthCode(" ${code(waiting.url)} ")
        await(controller.state) { it.auth is SignedInGoogle }
        assertTrue(File(rootfs, AntigravityLogin.TOKEN_PATH).isFile)
        // Logging out must both return auth to PendingStatus and delete the token file.
        controller.logout()
        await(controller.state) { it.auth == PendingStatus }
        assertFalse(File(rootfs, AntigravityLogin.TOKEN_PATH).exists())
    }

    @Test
    fun aRefusedAntigravityCodeEndsTheSignInWithItsExitCode() {
        val controller = antigravity()
        controller.beginAuth()
        await(controller.state) { it.auth is AwaitingBrowser }
        // "wrong" is not the page's state, so the CLI exits with code 1. The Failed message quotes
        // that exit code.
        controller.submitAuthCode("wrong")
        val failed = await(controller.state) { it.auth is Failed }.auth as Failed
        assertEquals("Antigravity sign-in stopped (exit code 1)", failed.message)
    }

    @Test
    fun antigravityModeIsKeptForNewRunsAndTheSession() {
        val controller = antigravity()
        // The session record must exist before setMode names it.
        controller.backend.store.createSession("s1", "/workspace", "Fix")
        // The mode is persisted twice: in the backend's modeFile, for new runs, and in the
        // session's own record, both checked below.
        controller.setMode(AgentMode.FULL_ACCESS, "s1")
        assertEquals(AgentMode.FULL_ACCESS, await(controller.state) { it.permissionMode == AgentMode.FULL_ACCESS }.permissionMode)
        assertEquals("FULL_ACCESS", controller.backend.modeFile.readText())
        assertEquals("FULL_ACCESS", controller.backend.store.records.getValue("s1").permissionMode)
    }

    private fun claude(): ChatViewModel = app.claudeCodeManager

    @Test
    fun claudeSettingsShowTheInstalledVersionPresetAndMode() {
        val manager = claude()
        // 2.0.1 is the version the installed claude script reports. installState shows it as
        // Connected.
        assertEquals("2.0.1", await(manager.uiState) { it.installed }.version)
        val preset = manager.service.prompts.save("Reviewer", "Review every change")
        // Selecting the preset and setting the permission mode on the service both reach uiState.
        // The await below waits until both are visible.
        manager.setItemStatus(preset, null)
        manager.service.setPermissionMode(ConfigOption.PLAN)
        val state = await(manager.uiState) { it.systemPromptId == preset && it.permissionMode == ConfigOption.PLAN }
        assertEquals(listOf(preset), state.systemPromptPresets)
        assertEquals(Connected("2.0.1"), manager.service.installState.value)
    }

    @Test
    fun claudeTitlesAChatFromItsFirstMessage() = runBlocking {
        val manager = claude()
        // The title's end punctuation goes.
        val title = ChatTitleGenerator(manager.service, PromptRequest("Plan a week in Kyoto!")).invoke(this)
        assertEquals("Plan a week in Kyoto", title)
    }

    @Test
    fun claudeCommandsAreItsCommandFilesNamedByFolder() = runBlocking {
        // A command in a subfolder of the user's commands directory is named folder:file, with its
        // description taken from the quoted front matter.
        File(rootfs, "root/.claude/commands/git").mkdirs()
        File(rootfs, "root/.claude/commands/git/commit.md").writeText("---\ndescription: \"Commit the staged changes\"\n---\nCommit.")
        File(rootfs, "workspace/.claude/commands").mkdirs()
        File(rootfs, "workspace/.claude/commands/review.md").writeText("Review the diff.")
        // The workspace command has no front matter, so its description is null. The .txt file is
        // not listed. User commands come before workspace ones in the result.
        File(rootfs, "workspace/.claude/commands/notes.txt").writeText("not a command")
        val commands = claude().service.commands()
        assertEquals(listOf("git:commit" to "Commit the staged changes", "review" to null), commands.map { it.name to it.description })
    }

    /** Starts `claude auth login` ([login] or the stand-in's) for the manager's sign-in. */
    private fun claudeLogin(manager: ChatViewModel, login: String = "exec node stubs/claude.js auth login"): ClaudeConfig {
        val session = manager.service.loginSession
        session.state.value = LoginStarting
        // stderr is merged into stdout so the collector sees all output. HOME is rootfs/root so
        // the CLI's files land where the app reads them.
        val process = ProcessBuilder("/bin/sh", "-c", login).redirectErrorStream(true).apply { environment()["HOME"] = File(rootfs, "root").path }.start()
        session.process = process
        // Does the steps of a service-started sign-in in order: the state set to LoginStarting,
        // the process attached, then ProcessOutputCollector launched in the session's scope to
        // turn output into state.
        session.readerJob = session.scope.launch(block = ProcessOutputCollector(process, session))
        return session
    }

    @Test
    fun claudeSignInOpensThePageAndReadsTheAccountAfterTheCode() {
        val manager = claude()
        val session = claudeLogin(manager)
        // The collector finds the authorize URL in the output and moves to AwaitingBrowserInfo.
        val waiting = await(manager.uiState) { it.auth is AwaitingBrowserInfo }.auth as AwaitingBrowserInfo
        assertTrue(waiting.url.startsWith("https://claude.ai/oauth/authorize?"))
        // InputSent is set before the code is written. The code line ends with a newline so the
        // CLI's read returns.
        session.state.value = InputSent
        session.process!!.outputStream.apply { write("${code(waiting.url)}\n".toByteArray()); flush() }
        val signedIn = await(manager.uiState) { it.auth is SignedInAccount }
        assertEquals(manager.service.loginSession.readSignedInEmail(), signedIn.signedInAccount)
    }

    @Test
    fun aClaudeSignInThatEndsWithoutAnAccountFails() {
        val manager = claude()
        // This sign-in ends well but signs no account in.
        val session = claudeLogin(manager, "echo 'Visit https://claude.ai/oauth/authorize?code=true to sign in'; read code")
        await(session.state) { it is AwaitingBrowserInfo }
        session.process!!.outputStream.apply { write("later\n".toByteArray()); flush() }
        // A clean exit with no signed-in account still becomes Failed with the auth-failed string.
        // The transcript keeps the process output.
        val failed = await(session.state) { it is Failed } as Failed
        assertEquals(app.getString(R.string.run_error_claude_auth_failed), failed.message)
        assertTrue(failed.transcript.contains("Visit https://claude.ai/oauth/authorize?code=true"))
    }

    @Test
    fun aClaudeChatRepliesAndItsNextPromptResumesTheClaudeSession() = runBlocking {
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        // Waits until the given number of assistant messages have a completed time, then returns
        // the last message's first text part.
        suspend fun reply(runs: Int) = withTimeout(20_000) {
            while (claude.messages(session.id).count { it.info.role == "assistant" && it.info.time.completed != null } < runs) delay(50)
            claude.messages(session.id).last().parts.first { it.type == "text" }.text
        }
        claude.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        assertEquals("You said: \"Plan a week in Kyoto\" (5 words).", reply(1))
        claude.promptAsync(session.id, PromptRequest("And food?"))
        // "prompt 2 of this session" in the reply shows the second run resumed the same CLI
        // session rather than starting a new one.
        assertEquals("You said: \"And food?\" (2 words), prompt 2 of this session.", reply(2))
    }

    @Test
    fun anMcpServerAddedOnTheClaudePageIsTheUsersForEveryChatFolder() = runBlocking {
        // As Claude Code does, `mcp add` keeps a server for the folder it runs in (the app runs it in /root), or for the user with `--scope user`.
        app.claudeCodeController.addMcpServer(kotlinx.serialization.json.buildJsonObject { put("name", JsonPrimitive("docs")); put("url", JsonPrimitive("https://docs.test/mcp")) })
        // The runs in the chats' folders (/workspace/...) read the user's servers, where the app keeps Claude's (McpConfigStore).
        assertTrue(McpConfigStore.readServers(File(rootfs, "root/.claude.json"), "claude")?.has("docs") == true)
    }

    @Test
    fun aClaudeChatsFirstPromptWithItsOwnModelTitlesTheChat() = runBlocking {
        // This Claude Code writes no title of its own.
        StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js", "echo \"${'$'}*\" >> '$runs'; [ \"${'$'}1\" = --print ] && exit 0")
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        claude.promptAsync(session.id, PromptRequest("Plan a week in Kyoto", modelId = "opus", variant = "max"))
        assertEquals("Plan a week in Kyoto", claude.session(session.id).title)
        // The session keeps the model requested with the prompt.
        assertEquals("opus", claude.sessions.getValue(session.id).model)
        withTimeout(20_000) { while (claude.messages(session.id).none { it.info.role == "assistant" && it.info.time.completed != null }) delay(50) }
        // Claude's own efforts run up to "max" (the model sheet offers them all); each reaches the CLI.
        assertTrue(runs.readText().contains("--model opus --effort max"))
    }

    @Test
    fun aClaudeRunThatStopsWithoutAResultSaysTheAgentProcessEnded() = runBlocking {
        // This Claude Code stops after its reply, with no result line.
        StandIns.cli(File(rootfs, "usr/bin/claude"), "claude.js", "[ \"${'$'}1\" = -p ] && { node '${File("stubs/claude.js").absolutePath}' \"${'$'}@\" | grep -v '\"type\":\"result\"'; exit 3; }")
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        claude.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        withTimeout(20_000) { while (claude.messages(session.id).none { it.info.error != null }) delay(50) }
        assertEquals(app.getString(R.string.error_process_finished, "exit code 3"), claude.messages(session.id).last().info.error!!.message)
    }

    @Test
    fun aSkillClaudeNoLongerListsLeavesTheClaudeChatsSkills() = runBlocking {
        // Claude Code lists the skills of the chat's folder (the workspace's .claude/skills) in its system line.
        val claude = app.claudeCodeController
        val session = claude.createSession("/workspace", null)
        // The skill lives under the runtime's workspace/.claude/skills. skills() is asserted only
        // after a completed run.
        val skill = File(app.runtimeDir, "workspace/.claude/skills/review").apply { mkdirs() }
        File(skill, "SKILL.md").writeText("Review the diff.")
        suspend fun reply(runs: Int) = withTimeout(20_000) { while (claude.messages(session.id).count { it.info.role == "assistant" && it.info.time.completed != null } < runs) delay(50) }
        claude.promptAsync(session.id, PromptRequest("Review this"))
        reply(1)
        assertEquals(listOf("review"), claude.skills().map { it.name })
        // The skill is removed: the next run lists none, and the chat offers it no more.
        skill.deleteRecursively()
        claude.promptAsync(session.id, PromptRequest("And now?"))
        reply(2)
        assertEquals(emptyList<String>(), claude.skills().map { it.name })
    }

    @Test
    fun anAntigravityChatRepliesAndItsNextPromptContinuesTheConversation() = runBlocking {
        antigravitySignedIn()
        val antigravity = app.antigravityTarget
        val session = antigravity.createSession("/workspace", null)
        suspend fun reply(runs: Int) = withTimeout(20_000) {
            // A reply is complete once its run has ended and the session record is updated.
            while (antigravity.messages(session.id).count { it.info.role == "assistant" } < runs || antigravity.store.records.getValue(session.id).conversationId == null) delay(50)
            antigravity.messages(session.id).last().parts.first { it.type == "text" }.text
        }
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        assertEquals("You said: \"Plan a week in Kyoto\" (5 words).", reply(1))
        antigravity.promptAsync(session.id, PromptRequest("And food?"))
        // "prompt 2 of this conversation" shows the second run continued the conversation the
        // first one stored.
        assertEquals("You said: \"And food?\" (2 words), prompt 2 of this conversation.", reply(2))
    }

    @Test
    fun anAntigravityModelListedWithItsEffortRunsAsThatModelAndEffort() = runBlocking {
        // `agy models`: a line a model, its id (ending in a known effort, or not), then its label.
        antigravitySignedIn()
        val antigravity = app.antigravityTarget
        // refresh lists the models signed in. The listed id gemini-3-pro-high is split on the
        // command line into model gemini-3-pro and effort high.
        antigravity.refresh()
        val model = antigravity.providers().providers.single().models.getValue("gemini-3-pro-high")
        assertEquals("Gemini 3 Pro (High)", model.name)
        val session = antigravity.createSession("/workspace", null)
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto", modelId = model.id))
        // Waits until a --print run has been recorded before checking its arguments.
        withTimeout(20_000) { while (!runs.readText().contains("--print")) delay(50) }
        assertTrue(runs.readText().contains("--model gemini-3-pro --effort high"))
        // The reply carries the model picked (the chat reopens a session with its last reply's model), not the name agy reports.
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).conversationId == null) delay(50) }
        // The reply's model id is the one picked, not the name the CLI reports.
        assertEquals("gemini-3-pro-high", antigravity.messages(session.id).last().info.model!!.modelId)
    }

    @Test
    fun antigravityWithNoModelsListedOffersTheAccountDefault() = runBlocking {
        // Signed out, agy lists no models (`agy models` fails), so its account's default model is the one offered.
        val antigravity = app.antigravityTarget
        // With no token file the model listing fails. The catalog then offers one "Account
        // default" model, and defaults maps antigravity to "default".
        antigravity.refresh()
        val catalog = antigravity.providers()
        assertEquals(listOf("Account default"), catalog.providers.single().models.values.map { it.name })
        assertEquals(mapOf("antigravity" to "default"), catalog.defaults)
    }

    @Test
    fun anAntigravityChatIsTitledByAntigravityAfterItsFirstPrompt() = runBlocking {
        // The title is asked of the listed flash model at low effort, in plan mode.
        antigravitySignedIn()
        val antigravity = app.antigravityTarget
        // Of these entries, the title run must pick flash at low effort in plan mode, as the
        // runs.txt line checked below shows.
        antigravity.store.modelEntries = listOf(ModelEntry("pro-high"), ModelEntry("flash-low"), ModelEntry("flash-high"))
        val session = antigravity.createSession("/workspace", null)
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto with temples and food"))
        // The expected title is the first six words of the prompt.
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).title != "Plan a week in Kyoto with") delay(50) }
        assertEquals("Plan a week in Kyoto with", antigravity.session(session.id).title)
        assertTrue(runs.readLines().any { it.startsWith("--model flash --effort low --approval-mode plan --print") })
    }

    @Test
    fun deletingAnAntigravityChatRemovesItsRecordHistoryAndAttachments() = runBlocking {
        antigravitySignedIn()
        val antigravity = app.antigravityTarget
        val session = antigravity.createSession("/workspace", null)
        antigravity.promptAsync(session.id, PromptRequest("Plan a week in Kyoto"))
        // Waits for the run to end, so the history and record are saved before deletion.
        withTimeout(20_000) { while (antigravity.store.records.getValue(session.id).conversationId == null) delay(50) }
        val attachments = File(antigravity.store.dataDir, "workspace/.andcode-attachments/${session.id}").apply { mkdirs() }
        // The first delete returns true and clears the record, messages, on-disk history and
        // attachment folder. A second delete of the same id returns false.
        assertTrue(antigravity.deleteSession(session.id, "/workspace"))
        assertFalse(session.id in antigravity.store.records)
        assertTrue(antigravity.messages(session.id).isEmpty())
        assertFalse(File(antigravity.store.dataDir, "antigravity-messages.json").readText().contains(session.id))
        assertFalse(attachments.exists())
        assertFalse(antigravity.deleteSession(session.id, "/workspace"))
    }

    @Test
    fun aClaudeChatsFileRenamedInsideAFolderIsCountedUnderItsNewPath() {
        // The repo is workspace/repo under codexClient.baseDir: src is created and its parent
        // taken.
        val repo = File(app.codexClient.baseDir, "workspace/repo/src").apply { mkdirs() }.parentFile!!
        File(repo, "src/old.kt").writeText("a\nb\n")
        // The inline user.name and user.email let commit work without a global git identity. Each
        // call asserts exit code 0.
        fun git(vararg args: String) = assertEquals(0, ProcessBuilder(listOf("git", "-c", "user.name=u", "-c", "user.email=u@e") + args).directory(repo).start().waitFor())
        git("init", "-q")
        git("add", ".")
        git("commit", "-qm", "one")
        // The file is moved with git mv, then one line is appended and both are staged. Status
        // must report the new path with 1 addition, not the whole file.
        git("mv", "src/old.kt", "src/new.kt")
        File(repo, "src/new.kt").appendText("c\n")
        git("add", ".")

        // The path is given as the runtime sees it, /workspace/repo, while the repo lives under
        // baseDir.
        val change = CommandRunner(app).status("/workspace/repo").single()
        assertEquals(listOf("src/new.kt", 1), listOf(change.path, change.additions))
    }

    companion object {
        /** Writes [text] as an executable shell script at [file]. */
        fun script(file: File, text: String) {
            file.parentFile?.mkdirs()
            file.writeText("#!/bin/sh\n$text\n")
            // Passing false as ownerOnly makes the script executable for all users, not only the
            // owner.
            file.setExecutable(true, false)
        }

        /** An installed OpenCode runtime on the proot stand-in; its root filesystem (made, empty) is returned. */
        fun installRuntime(app: AndCodeApplication): File {
            StandIns.installProot(app)
            val rootfs = app.codexClient.rootfs.apply { mkdirs() }
            // Same setup as installFakeRuntime, except the metadata lists only the opencode
            // component and no CLI scripts are installed.
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode")))
            return rootfs
        }
    }
}
