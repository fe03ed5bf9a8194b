/*
 * Exercises LocalRuntimeService and the manager from app.runtimeManager() on the Robolectric
 * application. The tests cover the foreground notification, the intents RuntimeUtils sends, status
 * and diagnostics read from disk, updates with their journal and rollback, agent installs into an
 * existing runtime, the idle stop, delete and the settings bridge. Most tests fake an installed
 * runtime by writing metadata through codexClient. They take a port from a ServerSocket and either
 * keep the socket open, so the port already answers, or close it at once, so a script can bind the
 * port. The service is driven by building it with Robolectric and calling startCommand, often with
 * the intent RuntimeUtils queued.
 */
package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.agent.status.AgentId
import app.agent.status.NotInstalled
import app.agent.status.Stopped
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import app.agent.status.Ready
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Jobs 8 and 9: the runtime service shows the runtime's status; the manager reads it from disk. */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeServiceTest {
    // The runtime is built for 64-bit devices; Robolectric's device is 32-bit.
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        .also { ReflectionHelpers.setField(it.codexClient, "deviceAbi", "arm64-v8a") }
    /**
     * The manager reads what codexClient writes, so metadata written by installFake is what
     * status() and loadMetadata() see.
     */
    private val manager = app.runtimeManager()

    private fun installFake(version: String = "1.2.3", port: Int = 4096) {
        // Makes the runtime count as installed without any download: an empty rootfs plus metadata
        // naming opencode and claude-code, with the version and port the test picks.
        app.codexClient.rootfs.mkdirs()
        app.codexClient.writeMetadata(LocalRuntimeMetadata(version, port, 1L, abi = "arm64-v8a", components = setOf("opencode", "claude-code")))
    }

    /** A stand-in OpenCode that runs [first], then listens on the port it is given until it is killed. */
    private fun listeningOpenCode(first: String? = null) {
        // Takes the first executable node on the host's PATH; first throws if there is none.
        val node = System.getenv("PATH").orEmpty().split(':').map { File(it, "node") }.first { it.canExecute() }
        File(app.codexClient.rootfs, "usr/local/bin/opencode").apply { parentFile?.mkdirs() }.apply {
            writeText("#!/bin/sh\n${first?.let { "$it\n" }.orEmpty()}exec '$node' -e \"require('net').createServer(() => {}).listen(+process.argv[1], '127.0.0.1')\" \"${'$'}5\"\n")
            setExecutable(true, false)
        }
    }

    @Test
    fun theServiceRunsInTheForegroundWithTheRuntimeStatus() {
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(LocalRuntimeService.NOTIFICATION_ID)
        // With no metadata, both the notification text and the manager's status read as not
        // installed.
        assertEquals("Not installed", shadowOf(notification).contentText)
        assertEquals(NotInstalled, manager.status())
        controller.destroy()
    }

    @Test
    fun actionsGoToTheServiceWithTheirAgents() {
        // Agents travel as a string array of their ids, and the development tools flag travels as
        // a boolean extra.
        RuntimeUtils.startRuntimeService(app, LocalRuntimeService.ACTION_INSTALL_AND_START, setOf(AgentId.CODEX), true)
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocalRuntimeService.ACTION_INSTALL_AND_START, intent.action)
        assertEquals(listOf("codex"), intent.getStringArrayExtra(LocalRuntimeService.EXTRA_AGENTS)!!.toList())
        assertTrue(intent.getBooleanExtra(LocalRuntimeService.EXTRA_FULL_DEVELOPMENT_TOOLS, false))
        RuntimeUtils.startRuntimeWithDefaults(app, LocalRuntimeService.ACTION_DELETE)
        val delete: Intent = shadowOf(app).nextStartedService
        assertEquals(LocalRuntimeService.ACTION_DELETE, delete.action)
        // startRuntimeWithDefaults sends its action without any agents extra.
        assertTrue(!delete.hasExtra(LocalRuntimeService.EXTRA_AGENTS))
    }

    @Test
    fun statusAndDiagnosticsComeFromTheInstalledRuntime() = runBlocking {
        installFake()
        // emitIfChanged returns the status it computed; metadata with no running server gives
        // Stopped with that version and port.
        assertEquals(Stopped("1.2.3", 4096), manager.emitIfChanged())
        File(app.codexClient.baseDir, "logs").mkdirs()
        File(app.codexClient.baseDir, "logs/opencode-local.log").writeText((1..30).joinToString("\n") { "line $it" })

        val diagnostics = manager.diagnostics()
        assertEquals("1.2.3", diagnostics.version)
        assertEquals(4096, diagnostics.port)
        // The tools are the metadata's components, listed here in alphabetical order even though
        // they were written opencode first.
        assertEquals(listOf("claude-code", "opencode"), diagnostics.tools)
        assertEquals((11..30).joinToString("\n") { "line $it" }, diagnostics.logTail)

        // delete removes the rootfs, so status falls back to NotInstalled.
        manager.delete()
        assertEquals(NotInstalled, manager.status())
        assertTrue(!app.codexClient.rootfs.exists())
    }

    @Test
    fun anUpdateToTheInstalledVersionIsSkipped() = runBlocking {
        installFake("2.0.0")
        // A release of 1.9.0 below the installed 2.0.0 is skipped: update still succeeds with the
        // installed version, and the last replayed event is UpdateSkipped.
        assertEquals("2.0.0", manager.update(LocalRuntimeRelease("1.9.0", "", LocalRuntimeAsset("a", "http://localhost/a", "0".repeat(64), 1))).getOrThrow())
        assertEquals(UpdateSkipped("2.0.0"), manager.events.replayCache.last())
    }

    @Test
    fun anUpdateCutShortIsUndoneAtTheNextStart() = runBlocking {
        installFake("1.0.0")
        val bin = File(app.codexClient.rootfs, "usr/local/bin").apply { mkdirs() }
        // Stopped after the new binary moved in, before its version was recorded.
        File(bin, "opencode").writeText("new")
        File(bin, "opencode.rollback").writeText("old")
        manager.journalFile.writeText("""{"oldVersion":"1.0.0","newVersion":"1.1.0","candidateFileName":"opencode.candidate","candidateMetadataFileName":"metadata.json","hadRollback":false}""")
        // start finishes the journal's interrupted swap: opencode.rollback goes back to opencode,
        // the recorded version stays the oldVersion 1.0.0, and the journal file is removed.
        manager.start()
        assertEquals("old", File(bin, "opencode").readText())
        assertEquals("1.0.0", manager.loadMetadata()!!.version)
        assertTrue(!manager.journalFile.exists())
    }

    @Test
    fun anIdleStopStopsTheRuntimeAndThenTheService() {
        installFake()
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create()
        // The worker's stop action, delivered to the service, stops the runtime while keeping its
        // metadata and then stops the service itself, which the shadow's isStoppedBySelf shows
        // within 10 s.
        controller.withIntent(Intent(LocalRuntimeCommandWorker.ACTION_STOP_NOW)).startCommand(0, 1)
        runBlocking { withTimeout(10_000) { while (!shadowOf(controller.get()).isStoppedBySelf) delay(20) } }
        assertEquals(Stopped("1.2.3", 4096), manager.status())
        assertTrue(!app.flagState.value)
        controller.destroy()
    }

    private fun fakeProot() = StandIns.installProot(app)

    /** The runtime's releases come from the release stand-in. */
    private fun releaseStandIn() {
        // commit writes synchronously, so the mirror is set before any install reads releases.
        app.agentConfig.sharedPreferences.edit().putString(LocalRuntimeReleaseClient.MIRROR_PREFERENCE, StandIns.releases).commit()
    }

    /** The rootfs's package tools record what they are asked to install in installs.txt. */
    private fun recordingPackageTools() {
        // Each call appends the tool name and its arguments to $HOME/installs.txt; the tests read
        // it from root/installs.txt in the rootfs.
        for (tool in listOf("apk", "npm")) AgentSettingsJobsTest.script(File(app.codexClient.rootfs, "usr/bin/$tool"), "echo \"$tool ${'$'}*\" >> \"${'$'}HOME/installs.txt\"")
    }

    /** The root filesystem's apk and npm of the release stand-in, whose npm installs the agent CLI stand-ins. */
    private fun standInPackageTools() {
        val rootfs = app.codexClient.rootfs
        StandIns.copy("apk.sh", File(rootfs, "sbin/apk"))
        StandIns.copy("npm.sh", File(rootfs, "usr/bin/npm"))
        // codex.js sits under the npm package folder for @openai/codex, and after an install the
        // tests find it as usr/local/bin/codex.
        StandIns.cli(File(rootfs, "usr/lib/npm-packages/@openai/codex/codex"), "codex.js")
    }

    @Test
    fun theServiceStartsTheRuntimeWithTheAgentInstructionsAndTheWorkspacesStartupCommands() {
        fakeProot()
        // A server already answering on the runtime's port is taken as the runtime's own.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            installFake(port = server.localPort)
            // On start, the instructions are written into root/.claude/CLAUDE.md, which must end
            // with this text.
            app.settingsStore().setAgentInstructions("Answer in French.")
            File(app.codexClient.rootfs, "usr/bin").mkdirs()
            File(app.codexClient.rootfs, "usr/bin/node").createNewFile()
            // The workspace's startup commands are read from .and-code/startup-commands.json; the
            // echo writes started.txt in the workspace, which is polled for up to 20 s below.
            File(app.codexClient.baseDir, "workspace/.and-code").apply { mkdirs() }.resolve("startup-commands.json")
                .writeText("""{"commands":[{"command":"echo started > started.txt"}]}""")
            val controller = Robolectric.buildService(LocalRuntimeService::class.java).create().startCommand(0, 1)
            // status is a flow, awaited here until it turns Ready, for up to 20 s.
            runBlocking { withTimeout(20_000) { manager.status.first { it is Ready } } }
            assertTrue(File(app.codexClient.rootfs, "root/.claude/CLAUDE.md").readText().endsWith("Answer in French.\n"))
            // The agents get the app's settings and browser bridges (jobs 49, 50); the schedule bridge has no server.
            assertTrue(File(app.codexClient.rootfs, "usr/local/bin/and-code-mcp").canExecute())
            assertEquals(listOf("and-code-browser", "and-code-settings"), manager.configWriter!!.servers.value["opencode"])
            val started = File(app.codexClient.baseDir, "workspace/started.txt")
            runBlocking { withTimeout(20_000) { while (!started.isFile) delay(50) } }
            controller.destroy()
        }
    }

    @Test
    fun theLocalOpenCodeRunsWithTheConfigTheAppWritesForIt() {
        fakeProot()
        ReflectionHelpers.setField(app.codexClient, "deviceAbi", "arm64-v8a")
        // The socket closes at once and only its free port number is kept, so the listener script
        // can bind that port.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        installFake(port = port)
        // OpenCode reads ~/.config/opencode/opencode.json; inside proot a path is under the rootfs, where this stand-in runs.
        listeningOpenCode("cp \"${'$'}HOME/.config/opencode/opencode.json\" seen.json")
        try {
            // start returns Ready once the script's node listener answers on that port.
            assertEquals(Ready("1.2.3", port), runBlocking { manager.start() })
            // seen.json appears in the workspace, the script's working directory, and the config
            // copied into it names and-code-context.md.
            assertTrue(File(app.codexClient.baseDir, "workspace/seen.json").readText().contains("and-code-context.md"))
        } finally {
            // Stopping the server kills the listener, so the port is not held past the test.
            manager.server?.stop()
        }
    }

    @Test
    fun anAgentChosenForAnInstalledRuntimeIsInstalledIntoIt() {
        fakeProot()
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            installFake(port = server.localPort)
            standInPackageTools()
            // The setup's "Install again" for Codex, with the runtime already installed.
            RuntimeUtils.startRuntimeService(app, LocalRuntimeService.ACTION_INSTALL_AND_START, setOf(AgentId.CODEX), false)
            // Building the service from the queued intent makes it see the CODEX agent and the
            // false tools flag.
            val controller = Robolectric.buildService(LocalRuntimeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            runBlocking { withTimeout(20_000) { manager.status.first { it is Ready } } }
            // Codex is added to the existing metadata, and its binary comes from the copied npm.
            assertTrue(manager.loadMetadata()!!.has(AgentId.CODEX))
            assertTrue(File(app.codexClient.rootfs, "usr/local/bin/codex").canExecute())
            controller.destroy()
        }
    }

    // Job 9: the runtime page's full development tools asked for a runtime that holds Antigravity (its agy runs in this
    // rootfs) are installed and then counted as installed.
    @Test
    fun fullDevelopmentToolsAskedForARuntimeWithAntigravityCountAsInstalled() {
        fakeProot()
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            app.codexClient.rootfs.mkdirs()
            // The metadata already lists antigravity but not the full development tools.
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", server.localPort, 1L, abi = "arm64-v8a", components = setOf("opencode", "antigravity")))
            recordingPackageTools()
            // The action is queued without agents, and the service built from it runs the
            // recording apk and npm.
            RuntimeUtils.startRuntimeWithDefaults(app, LocalRuntimeService.ACTION_INSTALL_FULL_DEVELOPMENT_TOOLS)
            val controller = Robolectric.buildService(LocalRuntimeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            runBlocking { withTimeout(20_000) { manager.status.first { it is Ready } } }
            assertTrue(manager.loadMetadata()!!.hasFullDevelopmentTools())
            // apk's install of build-base is among the recorded calls.
            assertTrue(File(app.codexClient.rootfs, "root/installs.txt").readText().contains("apk add --no-cache build-base"))
            controller.destroy()
        }
    }

    @Test
    fun antigravityChosenWithOpenCodeIsHandedToItsController() {
        fakeProot()
        releaseStandIn()
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            installFake(port = server.localPort)
            // The setup's install with OpenCode and Antigravity chosen goes to the runtime service only.
            antigravityInstalled { RuntimeUtils.startRuntimeService(app, LocalRuntimeService.ACTION_INSTALL_AND_START, setOf(AgentId.OPEN_CODE, AgentId.ANTIGRAVITY), false) }
        }
    }

    @Test
    fun codexChosenWithAntigravityForAnInstalledRuntimeIsInstalledIntoIt() {
        fakeProot()
        releaseStandIn()
        installFake()
        standInPackageTools()
        // The setup's install of Antigravity and Codex without OpenCode goes to the Antigravity controller.
        val controller = app.antigravityRuntime()
        // Codex is asked for along with Antigravity and without OpenCode, and the controller's
        // uiState is awaited until its install is InstallComplete.
        controller.installAndStart(setOf(AgentId.ANTIGRAVITY, AgentId.CODEX), false)
        runBlocking { withTimeout(20_000) { controller.uiState.first { it.install is InstallComplete } } }
        assertTrue(app.codexClient.metadata()!!.has(AgentId.CODEX))
        assertTrue(File(app.codexClient.rootfs, "usr/local/bin/codex").canExecute())
    }

    // Job 7: the setup's install of Antigravity (without OpenCode) into an installed runtime with the full development
    // tools switched on installs the tools, then agy, which runs with them in this rootfs: the tools count as installed.
    @Test
    fun fullDevelopmentToolsChosenWithAntigravityForAnInstalledRuntimeAreInstalledAndCounted() {
        fakeProot()
        installFake()
        recordingPackageTools()
        releaseStandIn()
        val controller = app.antigravityRuntime()
        controller.installAndStart(setOf(AgentId.ANTIGRAVITY), true)
        // Either end state stops the wait, so a failure shows in the equality check below instead
        // of as a timeout.
        val done = runBlocking { withTimeout(20_000) { controller.uiState.first { it.install is InstallComplete || it.install is FailedResult3 } } }
        assertEquals(InstallComplete("1.6.0"), done.install)
        assertTrue(File(app.codexClient.rootfs, "root/installs.txt").readText().contains("apk add --no-cache build-base"))
        val metadata = app.codexClient.metadata()!!
        assertTrue(metadata.has(AgentId.ANTIGRAVITY) && metadata.hasFullDevelopmentTools())
    }

    @Test
    fun aDeleteStopsTheRunningServerWithoutCountingItAsACrash() {
        fakeProot()
        // The port is freed here for listeningOpenCode's node to bind.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        installFake(port = port)
        listeningOpenCode()
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        try {
            // Waits for Ready and then for the idle stop to be armed, so the delete arrives while
            // the service runs normally.
            runBlocking { withTimeout(20_000) { manager.status.first { it is Ready }; while (!service.idleStopArmed) delay(20) } }
            val seen = java.util.Collections.synchronizedList(ArrayList<app.agent.status.RuntimeStatus>())
            // Unconfined starts collecting right away on this thread, so the watch is in place
            // before the delete intent is sent.
            val watch = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch { manager.status.collect { seen += it } }
            controller.withIntent(Intent(LocalRuntimeService.ACTION_DELETE)).startCommand(0, 2)
            // Waits until the server's restartCount reaches 1 and status is NotInstalled, for up
            // to 20 s.
            runBlocking { withTimeout(20_000) { while (manager.server!!.restartCount < 1 || manager.status() != NotInstalled) delay(20) } }
            // The extra 300 ms gives any later status or retry time to show before the watch
            // stops.
            Thread.sleep(300)
            watch.cancel()
            // The server stopped for the delete did not crash: the runtime page sees no failure and nothing restarts it.
            assertTrue(seen.toString(), seen.none { it is app.agent.status.Broken })
            // retryTracker made no attempts, so the stop was not handled as a failure to retry.
            assertEquals(0, service.retryTracker.attempts)
        } finally {
            // The listener is stopped even when an assertion fails.
            manager.server?.stop()
            controller.destroy()
        }
    }

    /** Runs the service on the intent [start] sends; the Antigravity controller installs agy from the release stand-in. */
    private fun antigravityInstalled(start: () -> Unit) {
        val controller = app.antigravityRuntime()
        start()
        // The service is built from the intent that start queued, and the controller fetched above
        // is the one awaited.
        val service = Robolectric.buildService(LocalRuntimeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        try {
            // Either end state stops the wait; only InstallComplete with 1.6.0 passes.
            val done = runBlocking { withTimeout(20_000) { controller.uiState.first { it.install is InstallComplete || it.install is FailedResult3 } } }
            assertEquals(InstallComplete("1.6.0"), done.install)
        } finally {
            // Stops any server the run started, then destroys the service.
            manager.server?.stop()
            service.destroy()
        }
    }

    @Test
    fun aReinstallHandsAntigravityBackToItsController() {
        fakeProot()
        releaseStandIn()
        app.codexClient.rootfs.mkdirs()
        // Port 4096 is never opened here; the reinstall is judged only by the Antigravity
        // controller's install result.
        app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode", "antigravity")))
        antigravityInstalled { RuntimeUtils.startRuntimeWithDefaults(app, LocalRuntimeService.ACTION_REINSTALL) }
    }

    @Test
    fun claudeCodeAloneOnAFreshDeviceInstallsTheEnvironmentWithIt() {
        fakeProot()
        releaseStandIn()
        // The setup's install with only Claude Code chosen goes to the Claude Code runtime: the environment, then
        // the stand-in Claude Code from the release stand-in's npm.
        val result = app.claudeCodeController.installClaude { _, _, _ -> }
        assertEquals("2.0.1", result.getOrThrow())
        assertTrue(app.codexClient.metadata()!!.has(AgentId.CLAUDE_CODE))
    }

    // A first install has no version before it, so it reports no update ("Updated from  to 1.19.5.").
    @Test
    fun aFirstInstallReportsNoUpdate() = runBlocking {
        fakeProot()
        releaseStandIn()
        // sync returns a Result, and getOrThrow fails the test if the install failed.
        manager.sync(setOf(AgentId.OPEN_CODE), false).getOrThrow()
        assertEquals(emptyList<UpdateEvent>(), manager.events.replayCache)
    }

    @Test
    fun whileTheServiceRunsAgentsChangeTheAppsSettingsThroughTheBridge() {
        // The bridge is served once the service is created; no startCommand is needed.
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create()
        val bridge = File(app.codexClient.baseDir, "workspace/.and-code/settings-bridge")
        // Written aside and renamed in, as the agents' bridge program does, so the service never reads half a request.
        val request = File(bridge, "pending").apply { mkdirs() }.resolve("r1.json.tmp")
        // The request is a set operation with a key and a value, stamped with the current time in
        // createdAtMs.
        request.writeText("""{"op":"set","args":{"key":"theme","value":"light"},"createdAtMs":${System.currentTimeMillis()}}""")
        request.renameTo(File(bridge, "pending/r1.json"))
        val response = File(bridge, "responses/r1.json")
        // The response appears under responses with the same file name, polled for up to 10 s.
        runBlocking { withTimeout(10_000) { while (!response.isFile) delay(50) } }
        assertTrue(response.readText().contains("\"ok\":true"))
        assertEquals("light", app.settingsStore().settingsFlow.value.theme)
        controller.destroy()
    }

    @Test
    fun anUpdateSwapsInTheCheckedOpenCodeAndARollbackPutsThePreviousOneBack() = runBlocking {
        fakeProot()
        // An executable opencode for 1.3.0, served from its own HttpServer at /opencode.tar.gz and
        // listed in the release with its real SHA-256 and size.
        val archive = TarFixtures.tarGz(TarFixtures.Entry("opencode", data = "#!/bin/sh\necho 1.3.0".toByteArray(), mode = 493))
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/opencode.tar.gz") { exchange ->
            exchange.sendResponseHeaders(200, archive.size.toLong())
            exchange.responseBody.use { it.write(archive) }
        }
        http.start()
        try {
            ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
                installFake(port = server.localPort)
                val bin = File(app.codexClient.rootfs, "usr/local/bin").apply { mkdirs() }
                // The installed binary is the 1.2.3 script, so the live version can be read from
                // the file's last line.
                File(bin, "opencode").apply { writeText("#!/bin/sh\necho 1.2.3"); setExecutable(true, false) }
                val url = "http://127.0.0.1:${http.address.port}/opencode.tar.gz"
                val release = LocalRuntimeRelease("1.3.0", "", LocalRuntimeAsset("opencode.tar.gz", url, TarFixtures.sha256(archive), archive.size.toLong()))

                // update downloads and checks the archive, swaps the binary in and records 1.3.0,
                // leaving status Ready on the held port and no journal behind.
                assertEquals("1.3.0", manager.update(release).getOrThrow())
                assertEquals(Updated("1.2.3", "1.3.0"), manager.events.replayCache.last())
                assertEquals(Ready("1.3.0", server.localPort), manager.status())
                assertTrue(File(bin, "opencode").readText().endsWith("1.3.0"))
                assertTrue(!manager.journalFile.exists())

                // rollbackVersion puts the 1.2.3 binary back, records 1.2.3 again and emits
                // RolledBack from 1.3.0 to 1.2.3.
                assertTrue(manager.rollbackVersion())
                assertEquals(RolledBack("1.3.0", "1.2.3"), manager.events.replayCache.last())
                assertTrue(File(bin, "opencode").readText().endsWith("1.2.3"))
                assertEquals("1.2.3", manager.loadMetadata()!!.version)
            }
        } finally {
            // The archive server is stopped even when an assertion fails.
            http.stop(0)
        }
    }
}
