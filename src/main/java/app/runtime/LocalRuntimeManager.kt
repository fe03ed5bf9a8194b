package app.runtime

import android.content.Context
import app.agent.status.AgentId
import app.agent.status.Broken
import app.agent.status.Installing
import app.agent.status.NotInstalled
import app.agent.status.Ready
import app.agent.status.RuntimeStatus
import app.agent.status.Starting
import app.agent.status.Stopped
import app.agent.status.UnsupportedAbi
import app.agent.status.Updating
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The on-device OpenCode runtime: installs and removes its Linux environment (through the
 * app's [CodexClient]), starts and stops the `opencode serve` process (through [LocalServerStarter]
 * and [LocalOpenCodeServer]) and publishes its [status] and the outcome of each operation
 * ([events]). Operations run one at a time.
 */
class LocalRuntimeManager(val context: Context) {
    /** The application, which owns the runtime's collaborators. */
    val app: LocalRuntimeApp get() = (context as? LocalRuntimeApp) ?: context.applicationContext as LocalRuntimeApp

    val environment: CodexClient get() = app.codexClient

    /** The runtime directory (rootfs, metadata, logs, workspace). */
    val dir: File get() = environment.baseDir

    val state = MutableStateFlow<RuntimeStatus>(RuntimeStatus.Unknown)

    val status: StateFlow<RuntimeStatus> get() = state

    /** Install progress is published as an [Installing] status. */
    val installProgress: MutableStateFlow<RuntimeStatus> get() = state

    private val operationEvents = MutableSharedFlow<UpdateEvent>(replay = 1, extraBufferCapacity = 16)

    /** The outcome of each install, update, rollback or delete. */
    val events: SharedFlow<UpdateEvent> = operationEvents.asSharedFlow()

    /** The OpenCode server process holder shared with the rest of the app. */
    val server: LocalOpenCodeServer? by lazy {
        runCatching { org.koin.core.context.GlobalContext.get().get<LocalOpenCodeServer>() }.getOrElse {
            LocalOpenCodeServer(dir, ::defaultPortProbe, { "http://127.0.0.1:" + (currentMetadata()?.port ?: LocalRuntimeReleaseClient.DEFAULT_PORT) }, {})
        }
    }

    /** Writes the app's bundled MCP servers into the agents' configs before a start. */
    var configWriter: McpConfigWriter? = McpConfigWriter(this)

    /** The system prompt the local OpenCode gets, from the settings. */
    val systemPromptProvider: () -> Any? = { app.agentConfig.sharedPreferences.getString(KEY_SYSTEM_PROMPT, "").orEmpty() }

    /** Whether something already answers on the port; then no second server is launched. */
    val portCheck: (Int) -> Boolean = { port -> SocketProbe.isPortOpen(port) }

    private val mutex = Mutex()

    fun status(): RuntimeStatus = state.value

    fun currentStatus(): RuntimeStatus = state.value

    fun loadMetadata(): LocalRuntimeMetadata? = environment.metadata()

    fun currentMetadata(): LocalRuntimeMetadata? = loadMetadata()

    fun runtimeMetadata(): LocalRuntimeMetadata? = loadMetadata()

    fun findInstalled(): InstalledRuntime? = environment.installedRuntime()

    fun emit(event: UpdateEvent) {
        operationEvents.tryEmit(event)
        lastEvent.value = event
    }

    private val lastEvent = MutableStateFlow<UpdateEvent?>(null)

    /** The names the setup screen reads the runtime by: its status, the last operation's outcome, the installed metadata. */
    val runtimeStatusFlow: StateFlow<RuntimeStatus> get() = status

    val updateFlow: StateFlow<UpdateEvent?> get() = lastEvent

    fun withField(): LocalRuntimeMetadata? = loadMetadata()

    fun refresh(): RuntimeStatus = emitIfChanged()

    /** Reads the install on disk and publishes NotInstalled, Stopped or, with a live server, Ready. */
    fun emitIfChanged(): RuntimeStatus {
        val abi = environment.deviceAbi
        val metadata = loadMetadata()
        val next = when {
            abi !in SUPPORTED_ABIS -> UnsupportedAbi(abi)
            metadata == null || !environment.rootfs.isDirectory -> NotInstalled
            server?.process?.isAlive == true -> Ready(metadata.version, metadata.port)
            else -> Stopped(metadata.version, metadata.port)
        }
        val current = state.value
        if (current !is Installing && current !is Starting && current != next) state.value = next
        return state.value
    }

    /** Forgets the in-memory status, so the next read comes from disk. */
    fun reset() {
        state.value = RuntimeStatus.Unknown
        emitIfChanged()
    }

    /** Starts the server when it is installed; a missing install leaves NotInstalled. */
    suspend fun start(): RuntimeStatus = mutex.withLock { withContext(Dispatchers.IO) { startLocked() } }

    private fun startLocked(): RuntimeStatus {
        recoverUpdate()
        val installed = findInstalled()
        if (installed == null) {
            state.value = if (environment.deviceAbi in SUPPORTED_ABIS) NotInstalled else UnsupportedAbi(environment.deviceAbi)
            return state.value
        }
        prepare(installed)
        return runCatching {
            LocalServerStarter(this, installed).start().also {
                // The workspace's own startup commands run once the server is up, off this thread.
                Thread({ runCatching { RuntimeInstaller(dir) { app.agentConfig.gitHubToken() }.runStartupCommands(installed) } }, "startup-commands")
                    .apply { isDaemon = true }.start()
            }
        }.getOrElse { error ->
            state.value = Broken(error.message ?: error.javaClass.simpleName)
            state.value
        }
    }

    /** Writes the agent context, credentials, custom providers and MCP servers into the rootfs. */
    private fun prepare(installed: InstalledRuntime) {
        runCatching { AgentContextWriter.writeAgentContext(context, installed.rootfs, environment.agentInstructions()) }
        runCatching { app.providerCredentials.writeTo(installed.rootfs) }
        runCatching { app.customProviders.installInto(installed.rootfs) }
    }

    suspend fun stop() = mutex.withLock {
        withContext(Dispatchers.IO) {
            server?.stop()
            val metadata = loadMetadata()
            state.value = if (metadata != null) Stopped(metadata.version, metadata.port) else NotInstalled
        }
    }

    suspend fun restart(): RuntimeStatus {
        stop()
        return start()
    }

    /** Stops the server for good when the service goes away. */
    fun shutdown() {
        server?.stop()
    }

    /**
     * Installs the environment when missing (or when [reinstall]), then any [agents] it lacks and,
     * when asked, the full development tools. The outcome is reported on [events].
     */
    suspend fun sync(agents: Set<*>, fullDevelopmentTools: Boolean, reinstall: Boolean = false): Result<LocalRuntimeMetadata> =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val wanted = agents.mapNotNull { (it as? AgentId) ?: AgentId.fromId(it?.toString()) }.toSet() + AgentId.OPEN_CODE
                val before = loadMetadata()
                val result = runCatching {
                    if (environment.deviceAbi !in SUPPORTED_ABIS) throw IllegalStateException("Unsupported ABI ${environment.deviceAbi}")
                    server?.stop()
                    if (before == null || reinstall || !environment.rootfs.isDirectory) {
                        environment.install(wanted, fullDevelopmentTools, ProgressStepReporter(this@LocalRuntimeManager, 0))
                    } else {
                        var metadata: LocalRuntimeMetadata = before
                        val paths by lazy { RootfsExtractor(context, dir, environment.deviceAbi).extract() }
                        for (agent in wanted - AgentId.OPEN_CODE - AgentId.ANTIGRAVITY) if (!metadata.has(agent)) {
                            ProgressStepReporter(this@LocalRuntimeManager, 0)(0.9f, "Installing ${agent.id}", agent)
                            environment.installAgent(environment.rootfs, paths, agent)
                            metadata = metadata.with(agent)
                            environment.writeMetadata(metadata)
                        }
                        if (fullDevelopmentTools && !metadata.hasFullDevelopmentTools()) {
                            ProgressStepReporter(this@LocalRuntimeManager, 0)(0.5f, "Installing development tools", null)
                            metadata = environment.withDevelopmentTools(environment.rootfs, paths, metadata)
                        }
                        metadata
                    }
                }
                result.onSuccess { metadata ->
                    if (before != null) emit(if (reinstall) Updated(before.version, metadata.version) else UpdateSkipped(metadata.version))
                    state.value = Stopped(metadata.version, metadata.port)
                }.onFailure { error ->
                    emit(OperationFailed(if (fullDevelopmentTools) "development-tools-install" else "install", error.message ?: error.javaClass.simpleName))
                    state.value = Broken(error.message ?: error.javaClass.simpleName)
                }
                result
            }
        }

    /** Removes the environment; the workspace is kept. */
    suspend fun delete() = mutex.withLock {
        withContext(Dispatchers.IO) {
            server?.stop()
            runCatching { environment.uninstall() }
                .onSuccess { state.value = NotInstalled }
                .onFailure { emit(OperationFailed("delete", it.message ?: it.javaClass.simpleName)) }
        }
    }

    /** Puts the previous environment back after a failed update. */
    suspend fun rollback(): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            val failed = loadMetadata()?.version.orEmpty()
            server?.stop()
            val restored = runCatching { environment.rollback() }.getOrElse { error ->
                emit(OperationFailed("rollback", error.message ?: error.javaClass.simpleName))
                false
            }
            val metadata = loadMetadata()
            if (restored && metadata != null) emit(RolledBack(failed, metadata.version))
            emitIfChanged()
            restored
        }
    }

    /** Reinstalls the environment with its agents, in the runtime service. */
    fun reinstall() = RuntimeUtils.sendRuntimeAction(context, "com.example.andcode.local.REINSTALL")

    /** Adds the full development tools, in the runtime service. */
    fun installFullDevelopmentTools() = RuntimeUtils.sendRuntimeAction(context, "com.example.andcode.local.INSTALL_FULL_DEVELOPMENT_TOOLS")

    /**
     * Replaces the OpenCode binary with [release] (the newest when null): the download is checked,
     * must report its version inside the rootfs, and the old binary stays as `opencode.rollback`.
     * A server that then fails to start is rolled back at once.
     */
    suspend fun update(release: LocalRuntimeRelease? = null): Result<String> = mutex.withLock {
        withContext(Dispatchers.IO) {
            val current = loadMetadata()?.version
            var rolledBack = false
            val result = runCatching {
                checkNotNull(current) { "The local runtime is not installed" }
                val target = release ?: environment.releases.latest(environment.deviceAbi)
                if (compareVersions(target.version, current) <= 0) {
                    emit(UpdateSkipped(current))
                    return@runCatching current
                }
                val installed = checkNotNull(findInstalled()) { "The local runtime is not installed" }
                state.value = Updating(current, target.version, 0f, "Downloading OpenCode ${target.version}")
                val binDir = File(installed.rootfs, "usr/local/bin")
                val archive = File(dir, "downloads/opencode-update.tar.gz")
                environment.releases.download(target.asset.url, target.asset.sha256, archive) {
                    state.value = Updating(current, target.version, it, "Downloading OpenCode ${target.version}")
                }
                val candidate = File(binDir, "opencode.candidate")
                val unpacked = File(dir, "downloads/opencode-update")
                unpacked.deleteRecursively()
                ArchiveExtractor().extract(archive, unpacked)
                archive.delete()
                (unpacked.walkTopDown().firstOrNull { it.isFile && it.name == "opencode" }
                    ?: throw IllegalStateException("The OpenCode archive holds no opencode binary")).copyTo(candidate, overwrite = true)
                unpacked.deleteRecursively()
                candidate.setExecutable(true, false)
                state.value = Updating(current, target.version, 1f, "Checking OpenCode ${target.version}")
                val reported = environment.runInRootfs(installed.rootfs, installed.commandSuite, "/usr/local/bin/opencode.candidate --version", 60L)
                    .lineSequence().firstOrNull { it.isNotBlank() }?.trim()
                require(reported != null && normalizeVersion(reported) == normalizeVersion(target.version)) {
                    "Prepared OpenCode candidate no longer matches its metadata"
                }
                server?.stop()
                val binary = File(binDir, "opencode")
                val rollback = File(binDir, "opencode.rollback")
                // The journal is written before any installed file moves, so an interrupted update
                // is settled by recoverUpdate() at the next start.
                writeJournal(LocalRuntimeUpdateJournal(normalizeVersion(current), normalizeVersion(target.version), candidate.name, "metadata.json", rollback.isFile))
                rollback.delete()
                if (binary.isFile && !binary.renameTo(rollback)) throw IllegalStateException("Unable to keep the current OpenCode")
                if (!candidate.renameTo(binary)) {
                    rollback.renameTo(binary)
                    throw IllegalStateException("Unable to activate OpenCode ${target.version}")
                }
                environment.writeMetadata(installed.metadata.copy(version = target.version))
                val started = startLocked()
                if (started !is Ready) {
                    val reason = (started as? Broken)?.reason ?: "OpenCode ${target.version} did not start"
                    restoreBinary(binDir, installed.metadata)
                    emit(AutomaticRollback(target.version, current, reason))
                    rolledBack = true
                    journalFile.delete()
                    startLocked()
                    throw IllegalStateException(reason)
                }
                journalFile.delete()
                emit(Updated(current, target.version))
                target.version
            }
            result.onFailure { error ->
                if (!rolledBack) emit(OperationFailed("update", error.message ?: error.javaClass.simpleName))
                if (state.value is Updating) emitIfChanged()
            }
            result
        }
    }

    /** Puts the OpenCode binary kept by the last update back. False when there is none. */
    suspend fun rollbackVersion(): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            val installed = findInstalled() ?: return@withContext false
            val binDir = File(installed.rootfs, "usr/local/bin")
            if (!File(binDir, "opencode.rollback").isFile) return@withContext false
            server?.stop()
            val failed = installed.metadata.version
            val restored = runCatching {
                val version = environment.runInRootfs(installed.rootfs, installed.commandSuite, "/usr/local/bin/opencode.rollback --version", 60L)
                    .lineSequence().firstOrNull { it.isNotBlank() }?.trim()?.let(::normalizeVersion) ?: failed
                restoreBinary(binDir, installed.metadata.copy(version = version))
                version
            }
            restored.onSuccess { emit(RolledBack(failed, it)) }
                .onFailure { emit(RollbackFailedRestored(failed, failed, it.message ?: it.javaClass.simpleName)) }
            startLocked()
            restored.isSuccess
        }
    }

    /** The record of the OpenCode update in progress; it exists only while files are being swapped. */
    val journalFile: File get() = File(dir, "update-transaction.json")

    private fun writeJournal(journal: LocalRuntimeUpdateJournal) {
        val temp = File(dir, journalFile.name + ".write")
        temp.writeText(environment.json.encodeToString(LocalRuntimeUpdateJournal.serializer(), journal))
        if (!temp.renameTo(journalFile)) throw IllegalStateException("Unable to record the OpenCode update")
    }

    /**
     * Settles an update that stopped before it finished: unless the metadata already names the new
     * version, the previous OpenCode binary and its version are put back. Returns whether one was found.
     */
    fun recoverUpdate(): Boolean {
        val journal = runCatching { environment.json.decodeFromString(LocalRuntimeUpdateJournal.serializer(), journalFile.readText()) }.getOrNull()
            ?: return false.also { journalFile.delete() }
        val metadata = loadMetadata()
        val binDir = File(environment.rootfs, "usr/local/bin")
        if (metadata != null && normalizeVersion(metadata.version) != journal.newVersion) {
            val binary = File(binDir, "opencode")
            val candidate = File(binDir, journal.candidateFileName)
            val rollback = File(binDir, "opencode.rollback")
            // Once the candidate has moved, the binary in place is the new one.
            if (!candidate.exists() && rollback.isFile) binary.delete()
            if (!binary.exists() && rollback.isFile) rollback.renameTo(binary)
            candidate.delete()
            environment.writeMetadata(metadata.copy(version = journal.oldVersion))
        }
        journalFile.delete()
        return true
    }

    private fun restoreBinary(binDir: File, metadata: LocalRuntimeMetadata) {
        val binary = File(binDir, "opencode")
        val rollback = File(binDir, "opencode.rollback")
        if (!rollback.isFile) throw IllegalStateException("Unable to restore the previous OpenCode")
        binary.delete()
        if (!rollback.renameTo(binary)) throw IllegalStateException("Unable to restore the previous OpenCode")
        environment.writeMetadata(metadata)
    }

    /** A snapshot for the runtime screen. */
    suspend fun diagnostics(): LocalRuntimeDiagnostics = withContext(Dispatchers.IO) {
        val metadata = loadMetadata()
        val server = server
        val process = server?.let { current ->
            synchronized(current) {
                val alive = current.process?.takeIf { it.isAlive }
                if (alive == null && current.lastExitCode == null) null else LocalRuntimeProcessMetrics(
                    pid = alive?.let { current.pid },
                    rssBytes = alive?.let { current.pid }?.let { pid -> rssBytes(pid) },
                    uptimeMillis = if (alive != null) (current.clock() - (current.startedAtMs ?: current.clock())).coerceAtLeast(0L) else 0L,
                    restartCount = current.restartCount,
                    lastExitCode = current.lastExitCode,
                    lastExitAtMillis = current.lastExitReason,
                )
            }
        }
        LocalRuntimeDiagnostics(
            status = state.value,
            version = metadata?.version,
            abi = environment.deviceAbi,
            port = metadata?.port,
            runtimeBytes = directorySize(File(dir, "environment")),
            freeBytes = dir.apply { mkdirs() }.usableSpace,
            process = process,
            tools = metadata?.components?.sorted().orEmpty(),
            logTail = LocalOpenCodeServer.readLogTail(File(dir, "logs/opencode-local.log")),
            collectedAtMillis = System.currentTimeMillis(),
            restartCount = server?.restartCount ?: 0,
            lastExitCode = server?.lastExitCode,
            lastExitAtMillis = server?.lastExitReason,
        )
    }

    private fun rssBytes(pid: Long): Long? {
        val pids = DiscoverServices.descendantPids(pid) { DiscoverServices.childPids(File("/proc"), it) }
        val sizes = pids.mapNotNull { child ->
            runCatching {
                File("/proc/$child/status").readLines().firstOrNull { it.startsWith("VmRSS:") }
                    ?.substringAfter(':')?.trim()?.substringBefore(' ')?.toLong()?.times(1024)
            }.getOrNull()
        }
        return if (sizes.isEmpty()) null else sizes.sum()
    }

    /** Links are not followed, so absolute links inside the rootfs are not counted twice. */
    private fun directorySize(directory: File): Long {
        if (!directory.exists()) return 0L
        return runCatching {
            java.nio.file.Files.walk(directory.toPath()).use { paths ->
                paths.filter { java.nio.file.Files.isRegularFile(it, java.nio.file.LinkOption.NOFOLLOW_LINKS) }
                    .mapToLong { runCatching { java.nio.file.Files.size(it) }.getOrDefault(0L) }.sum()
            }
        }.getOrDefault(0L)
    }

    companion object {
        const val KEY_SYSTEM_PROMPT = "system_prompt"

        /** proot and the OpenCode builds exist for these ABIs. */
        val SUPPORTED_ABIS = setOf("arm64-v8a", "x86_64")

        /** Whether the local server accepts a TCP connection on [port]. */
        @JvmStatic
        fun defaultPortProbe(port: Int): Boolean = SocketProbe.isPortOpen(port)
    }
}

/** The runtime state the app's config loader hands out is the runtime manager's. */
typealias ConfigStore = LocalRuntimeManager
