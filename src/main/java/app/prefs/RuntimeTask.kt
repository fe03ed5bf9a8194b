/*
 * Packs many unrelated zero-argument actions into one Function0: the integer kind chosen at
 * construction selects a branch of invoke, and the two captured values are cast to whatever that
 * branch needs. Most branches pass an id, URL or item to a captured callback, or run a callback
 * only when a dialog flag allows it. The larger branches start processes inside the local Linux
 * runtime, update or repair that runtime, and swap a managed binary under a journal with rollback
 * files. Any kind outside 0 to 28 opens an interactive terminal. If the kind and the captured
 * types do not match, the error appears only as a ClassCastException when invoke runs.
 */
package app.prefs

import app.chat.ActivityItem
import app.chat.ItemInfo
import app.chat.TodoList
import app.agent.status.AgentId
import app.agent.status.SessionClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.nsd.NsdManager
import android.os.Build
import android.speech.SpeechRecognizer
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import app.speech.ProxyHolder
import andcode.support.AndCodeUtils
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.DayOfWeek
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import runtime.AntigravityToolInstaller
import app.runtime.AwaitingBrowser
import app.runtime.AwaitingBrowserInfo
import runtime.ClaudeUpdater
import app.runtime.CodexClient
import app.runtime.CommandSession
import app.runtime.DiscoveredService
import app.runtime.InstalledRuntime
import app.runtime.McpConfigException
import app.runtime.McpProcessRegistry
import runtime.OpenCodeInstaller
import app.runtime.RootfsExtractor
import app.runtime.RuntimeCommands
import app.runtime.RuntimeUpdateJournal
import app.runtime.TerminalOpenRequest
import app.runtime.TerminalSession
import runtime.UpdateCandidate
import app.runtime.VersionKt
import app.schedule2.ScheduleFormState
import server.LocalServer
import speech.BackgroundTaskRunnable
import terminal.AppContext
import app.settings3.AgentScreen
import ui.AssetConfig
import app.settings3.CustomProviderDialogState
import app.settings3.HitTestUtils
import app.settings3.ProviderAuthDialogState
import util.MemoCache
import util.MessageFormatter
import app.ui.CodeViewerUiState
import viewer.ComposerEmptyMarker
import app.ui.GitHubReference
import app.ui.ServiceDiscoveryListener
import app.voice.SpeechRecognizerManager
import app.voice.VoiceSessionApi

/** Runs one of several small tasks, selected by [kind], on the captured [first] and [second] values. */
class RuntimeTask(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?
) : Function0<Any?> {

    /**
     * Builds the kind 21 task that stops service discovery; the scope argument is not stored, and
     * only the holder and listener are captured.
     */
    constructor(scope: Q3.u_2<*>, holder: ProxyHolder, listener: ServiceDiscoveryListener) :
        this(holder, 21, listener)

    /**
     * Builds the kind 15 task, capturing the serializer as first and the fixed string
     * "kotlin.Unit" as the name that branch reads from second.
     */
    constructor(serializer: c4.P_2<*>) : this(serializer, 15, "kotlin.Unit")

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): Any? {
        // Every branch returns a value: Unit for side-effect actions, or the computed object (map,
        // descriptor, process, metadata or session) for the others.
        when (kind) {
            0 -> {
                val memoCache = first as MemoCache
                val key = second as String
                // Always runs the factory, even if the key is already cached, and stores the
                // result under the key, replacing any earlier entry; the fresh value is returned.
                val value = (memoCache.factory as Function1<Any?, Any?>).invoke(key)
                (memoCache.values as HashMap<Any?, Any?>).put(key, value)
                return value
            }
            1 -> {
                // Posts the recognizer work to the main dispatcher and returns at once, so that
                // work runs later on the main thread, not inside this call.
                Dispatchers.Main.dispatch(
                    EmptyCoroutineContext,
                    BackgroundTaskRunnable(first as SpeechRecognizer, 1, second as SpeechRecognizerManager)
                )
                return Unit
            }
            // Calls c(null) on the first value before stopping the voice session; the two steps
            // run in that order with no error handling between them.
            2 -> {
                (first as O3.d0_2).c(null)
                (second as VoiceSessionApi).stop()
                return Unit
            }
            // Kinds 3 to 7 each hand the captured callback either the item itself or its id, and
            // return Unit.
            3 -> {
                (first as Function1<Any?, Any?>).invoke((second as TodoList).id)
                return Unit
            }
            4 -> {
                (first as Function1<Any?, Any?>).invoke(second as ItemInfo)
                return Unit
            }
            5 -> {
                (first as Function1<Any?, Any?>).invoke((second as ActivityItem).id)
                return Unit
            }
            6 -> {
                (first as Function1<Any?, Any?>).invoke((second as SessionClient).id())
                return Unit
            }
            7 -> {
                (first as Function1<Any?, Any?>).invoke(second as AgentId)
                return Unit
            }
            8 -> {
                val state = second as R.c0_2
                // Compares the value from g() against 1: above 1 it passes that value minus one,
                // together with the state, to d; at 1 or below it runs the captured action
                // instead. For example, a value of 3 passes 2, and a value of 1 runs the action.
                if (state.g() > 1) {
                    u0.c_2.d(state.g() - 1, state)
                } else {
                    (first as Function0<*>).invoke()
                }
                return Unit
            }
            9 -> {
                (first as ScheduleFormState).selectedDay.setValue(second as DayOfWeek)
                return Unit
            }
            10 -> {
                val launcher = second as d.h_2
                val context = first as Context
                val intent = Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + context.getPackageName())
                )
                val intents: List<Intent>
                // Before API 31 only the app details screen is tried; from API 31 on, the
                // exact-alarm permission screen comes first, with app details as the fallback. On
                // API 30 the list holds one intent; on API 33 it holds two.
                if (Build.VERSION.SDK_INT < 31) {
                    intents = listOf(intent)
                } else {
                    val alarmIntent = Intent(
                        "android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                        Uri.parse("package:" + context.getPackageName())
                    )
                    intents = listOf(alarmIntent, intent)
                }
                // Try each settings screen in turn until one opens.
                for (candidate in intents) {
                    // Any exception thrown while launching counts as a failure and moves on to the
                    // next intent; if every launch fails, the task still returns Unit without
                    // reporting it.
                    if (runCatching { launcher.v(candidate) }.isSuccess) {
                        break
                    }
                }
                return Unit
            }
            11 -> {
                val customProviderDialogState = first as CustomProviderDialogState
                // The callback is skipped while a save is in progress, so it cannot run again
                // during saving.
                if (!customProviderDialogState.saving) {
                    (second as Function0<*>).invoke()
                }
                return Unit
            }
            // Like kinds 3 to 7, this kind and kinds 17, 18, 20 and 22 pass one value straight to
            // the captured callback.
            12 -> {
                (first as Function1<Any?, Any?>).invoke(second as AssetConfig)
                return Unit
            }
            13 -> {
                val providerAuthDialogState = first as ProviderAuthDialogState
                // The callback is skipped while authorization is in progress.
                if (!providerAuthDialogState.authorizing) {
                    (second as Function0<*>).invoke()
                }
                return Unit
            }
            14 -> {
                val values = (first as c4.v_2<*>).a as Array<out Enum<*>>
                // Creates a descriptor named by second and sized to the number of enum constants,
                // then adds each constant's name in array order together with false. For an enum
                // with RED and GREEN, the size is 2 and the names are added as RED, then GREEN.
                val descriptor: c4.T_2 = c4.u_2(second as String, values.size)
                for (value in values) {
                    descriptor.b(value.name, false)
                }
                return descriptor
            }
            15 -> {
                val descriptors = arrayOf<a4.g_2>()
                // Passes an empty descriptor array and wraps the captured serializer together with
                // 10; the name is "kotlin.Unit" when the task is built through the single-argument
                // constructor.
                return U2.h_2.p(second as String, a4.k_2.p, descriptors, R2.a0_2(10, first as c4.P_2<*>))
            }
            16 -> {
                // Maps every accepted element name to its element index.
                val linkedHashMap: MutableMap<String, Int> = LinkedHashMap()
                val json = second as d4.c_2
                val descriptor = first as a4.g_2
                // Lowercasing applies only when both the setting on json.a and the descriptor kind
                // check hold; keys are then lowercased with Locale.ROOT, so the result does not
                // depend on the device locale.
                val lowercase = json.a.m && descriptor.c() == a4.j.n
                e4.t_2.q(descriptor, json)
                val count = descriptor.f()
                for (index in 0 until count) {
                    val matching = ArrayList<d4.t_2>()
                    for (annotation in descriptor.i(index)) {
                        if (annotation is d4.t_2) {
                            matching.add(annotation)
                        }
                    }
                    // Alternative names come only from the annotation that D0 returns from those
                    // of type d4.t_2; if it returns null, no alternatives are added for that
                    // index.
                    val names = (r3.m_2.D0(matching) as d4.t_2?)?.names
                    if (names != null) {
                        for (name in names) {
                            e4.t_2.g(
                                linkedHashMap,
                                descriptor,
                                if (lowercase) name.lowercase(Locale.ROOT) else name,
                                index
                            )
                        }
                    }
                    // The element's own name is added only in lowercase mode. For index 2 named
                    // "UserName" with the alternative "user_name", lowercase mode maps both
                    // "user_name" and "username" to 2; otherwise only "user_name" is mapped.
                    val string: String? = if (lowercase) descriptor.g(index).lowercase(Locale.ROOT) else null
                    if (string != null) {
                        e4.t_2.g(linkedHashMap, descriptor, string, index)
                    }
                }
                // An empty result is returned as the shared empty map rather than as the empty
                // LinkedHashMap.
                return if (linkedHashMap.isEmpty()) {
                    emptyMap<String, Int>()
                } else {
                    linkedHashMap
                }
            }
            17 -> {
                (first as Function1<Any?, Any?>).invoke((second as AwaitingBrowser).url)
                return Unit
            }
            18 -> {
                (first as Function1<Any?, Any?>).invoke((second as AwaitingBrowserInfo).url)
                return Unit
            }
            19 -> {
                // Sets the leave-screen marker only when there are no unsaved changes; when there
                // are unsaved changes, nothing happens here.
                if (!(first as CodeViewerUiState).hasUnsavedChanges) {
                    (second as R.X_2).setValue(ComposerEmptyMarker.LEAVE_SCREEN)
                }
                return Unit
            }
            20 -> {
                (first as Function1<Any?, Any?>).invoke(second as GitHubReference)
                return Unit
            }
            21 -> {
                val holder = first as ProxyHolder
                val listener = second as ServiceDiscoveryListener
                // stopServiceDiscovery throws IllegalArgumentException if the listener is not
                // registered, for example when discovery never started or was already stopped;
                // runCatching swallows this, so stopping twice does not fail.
                runCatching {
                    (holder.nsdManager as NsdManager).stopServiceDiscovery(listener)
                }
                return Unit
            }
            22 -> {
                (first as Function1<Any?, Any?>).invoke((second as DiscoveredService).port)
                return Unit
            }
            23 -> {
                val url = "http://localhost:" + (second as LocalServer).port + "/"
                (first as Function1<Any?, Any?>).invoke(url)
                return Unit
            }
            24 -> {
                val commandSession = first as CommandSession
                val rootDir = commandSession.rootDir
                val workspaceDir = File(rootDir, "workspace")
                // The workspace directory is created before its absolute path is passed into the
                // command.
                workspaceDir.mkdirs()
                val absolutePath = workspaceDir.getAbsolutePath()
                val installedRuntime = second as InstalledRuntime
                val command = RuntimeCommands.prootCommand(installedRuntime, absolutePath, emptyList(), true)
                // The process starts in the session root directory and merges stderr into stdout,
                // so a single stream carries all output.
                val builder = ProcessBuilder(command).directory(rootDir).redirectErrorStream(true)
                val environment = builder.environment()
                val tmpDir = File(rootDir, "proot-tmp")
                // The temp directory is created before it is handed to the runtime environment
                // builder.
                tmpDir.mkdirs()
                environment.putAll(
                    RuntimeCommands.environment(
                        installedRuntime,
                        tmpDir,
                        commandSession.valueProvider.invoke() as String
                    )
                )
                // CI is removed after the runtime variables are added, so it is absent even if the
                // inherited environment or that map set it.
                builder.environment().remove("CI")
                // Returns the started Process without waiting for it to finish.
                return builder.start()
            }
            25 -> {
                val installedRuntime = first as InstalledRuntime
                val rootfs = installedRuntime.rootfs
                val runtimeDirectory = (second as McpProcessRegistry).runtimeDirectory
                val suite = installedRuntime.suite
                // The log sits under logs in the runtime directory; its parent is created and any
                // old log is deleted, so the log holds only this run.
                val logFile = File(runtimeDirectory, "logs/claude-update.log")
                val parentFile = logFile.getParentFile()
                if (parentFile != null) {
                    parentFile.mkdirs()
                }
                logFile.delete()
                val exitCode = ClaudeUpdater.run(
                    ClaudeUpdater.UPDATE_SCRIPT,
                    rootfs,
                    suite,
                    runtimeDirectory,
                    logFile,
                    15L,
                    false
                )
                // A nonzero exit triggers the repair script with the last flag set to true; any
                // exception from the repair is swallowed.
                if (exitCode != 0) {
                    runCatching {
                        ClaudeUpdater.run(
                            ClaudeUpdater.REPAIR_SCRIPT,
                            rootfs,
                            suite,
                            runtimeDirectory,
                            logFile,
                            15L,
                            true
                        )
                    }
                }
                // The failure is still raised from the update's own exit code, whatever the repair
                // did, with a message built by describeFailure from the log file.
                if (exitCode != 0) {
                    throw IllegalStateException(
                        ClaudeUpdater.describeFailure("update", exitCode, logFile).toString()
                    )
                }
                return Unit
            }
            26 -> {
                val client = first as CodexClient
                val json = client.json
                val file = File(client.baseDir, "metadata.json")
                val metadata: LocalRuntimeMetadata? =
                    runCatching {
                        // A missing, unreadable or unparsable metadata file yields null, and then
                        // nothing is written.
                        json.b(LocalRuntimeMetadata.serializer(), file.readText()) as LocalRuntimeMetadata
                    }.getOrNull()
                if (metadata != null) {
                    val updated = metadata.with(second as AgentId)
                    // Rewrites the same file in place with the agent applied through with.
                    file.writeText(json.c(LocalRuntimeMetadata.serializer(), updated))
                }
                return Unit
            }
            27 -> {
                val client = first as CodexClient
                val environmentDir = File(client.baseDir, "environment")
                val rootfs = File(environmentDir, "rootfs")
                val baseDir = client.baseDir
                val metadataFile = File(baseDir, "metadata.json")
                // Both the rootfs directory and the metadata file must exist; otherwise require
                // throws IllegalArgumentException with this message.
                require(rootfs.isDirectory() && metadataFile.isFile()) { "The Linux environment is not installed" }
                val text = metadataFile.readText()
                val json = client.json
                var installedMetadata = json.b(LocalRuntimeMetadata.serializer(), text) as LocalRuntimeMetadata
                // When full tools are already recorded, the parsed metadata is returned without
                // extracting or installing anything.
                if (!installedMetadata.hasFullDevelopmentTools()) {
                    val context = client.context
                    val suite = RootfsExtractor(context, baseDir, client.architecture).extract()
                    val progress = second as Function3<Any?, Any?, Any?, Any?>
                    // The progress callback receives null as its first argument here, and 1.0f
                    // when the work is done.
                    progress.invoke(null, context.getString(2131755619), null)
                    // Packages are installed only if an earlier run did not already record them,
                    // so a retry after a partial run skips that step.
                    if (!installedMetadata.fullDevelopmentToolsInstalled) {
                        CodexClient.installDevelopmentTools(client, rootfs, suite, CodexClient.DEVELOPMENT_PACKAGES)
                    }
                    val antigravity = AgentId.ANTIGRAVITY
                    // The second tool install runs only when the metadata includes that agent and
                    // its tools are not yet recorded; it requires its own rootfs directory to
                    // exist.
                    if (installedMetadata.has(antigravity) &&
                        !installedMetadata.fullDebianDevelopmentToolsInstalled
                    ) {
                        val antigravityRootfs = File(environmentDir, "antigravity-rootfs")
                        require(antigravityRootfs.isDirectory()) {
                            "The Antigravity Linux environment is not installed"
                        }
                        AntigravityToolInstaller(
                            client.baseDir,
                            client.architecture,
                            client.serverConfigStore,
                            client.httpClient,
                            suite
                        ).install(
                            antigravityRootfs,
                            AntigravityToolInstaller.CORE_PACKAGES + AntigravityToolInstaller.EXTRA_PACKAGES
                        )
                    }
                    // The second flag is set from whether the agent is present, so it stays false
                    // when that agent is absent.
                    installedMetadata = installedMetadata.copy(
                        fullDevelopmentToolsInstalled = true,
                        fullDebianDevelopmentToolsInstalled = installedMetadata.has(antigravity)
                    )
                    val encoded = json.c(LocalRuntimeMetadata.serializer(), installedMetadata)
                    // The new metadata is first written inside the environment directory, then
                    // passed to replace together with the base metadata file.
                    File(environmentDir, "metadata.json").writeText(encoded)
                    AndCodeUtils.replace(
                        File(environmentDir, "metadata.json"),
                        metadataFile
                    )
                    progress.invoke(1.0f, context.getString(2131755610), null)
                }
                // Returns the updated metadata, or the unchanged parsed metadata when no work was
                // needed.
                return installedMetadata
            }
            28 -> {
                val installer = first as OpenCodeInstaller
                val json = installer.json
                // recover runs before any checks, so the leftovers of an interrupted update are
                // handled first.
                installer.recover()
                val binary = installer.binaryFile("opencode")
                val candidate = second as UpdateCandidate
                val candidateBinary = candidate.binary
                val rollbackBinary = installer.binaryFile("opencode.rollback")
                val previousRollbackBinary = installer.binaryFile("opencode.rollback.previous")
                val swapBinary = installer.binaryFile("opencode.swap")
                val metadataFile = installer.metadataFile("metadata.json")
                val candidateMetadata = candidate.metadata
                val candidateMetadataFile =
                    installer.metadataFile("metadata.candidate." + candidateMetadata.version + ".json")
                val rollbackMetadataFile = installer.metadataFile("metadata.rollback.json")
                val previousRollbackMetadataFile = installer.metadataFile("metadata.rollback.previous.json")
                val swapMetadataFile = installer.metadataFile("metadata.swap.json")
                // Comparing canonical parent directories rejects a candidate that is reached
                // through another path or a symlink outside the managed directory.
                val candidateDir = candidateBinary.getParentFile()?.getCanonicalFile()
                val binaryDir = binary.getParentFile()?.getCanonicalFile()
                require(candidateDir == binaryDir) {
                    "Prepared update candidate is outside the managed binary directory"
                }
                require(binary.isFile && candidateBinary.isFile && metadataFile.isFile) {
                    "Local runtime update files are incomplete"
                }
                val local: LocalRuntimeMetadata = installer.readMetadata("metadata.json")
                    ?: throw IllegalStateException("Local runtime metadata is invalid")
                // The installed version must still be the one the candidate was prepared against,
                // and the candidate binary must report the version its metadata claims.
                require(VersionKt.normalize(local.version) == candidate.baseVersion) {
                    "Local runtime changed after the update candidate was prepared"
                }
                require(
                    VersionKt.normalize(installer.versionReader.invoke(candidateBinary) as String) ==
                        VersionKt.normalize(candidateMetadata.version)
                ) {
                    "Prepared OpenCode candidate no longer matches its metadata"
                }
                // Clears leftovers of earlier runs, so the swap, previous-rollback and candidate
                // metadata paths start empty.
                OpenCodeInstaller.deleteAll(
                    swapBinary,
                    swapMetadataFile,
                    previousRollbackBinary,
                    previousRollbackMetadataFile,
                    candidateMetadataFile
                )
                // A rollback counts only when both its binary and its metadata exist; a
                // half-present rollback is deleted, so it is never rotated.
                val hadRollback = rollbackBinary.isFile && rollbackMetadataFile.isFile
                if (!hadRollback) {
                    OpenCodeInstaller.deleteAll(rollbackBinary, rollbackMetadataFile)
                }
                // The journal records the old and new normalized versions, the candidate file
                // names and hadRollback before any live file is moved.
                val runtimeUpdateJournal = RuntimeUpdateJournal(
                    VersionKt.normalize(local.version),
                    VersionKt.normalize(candidateMetadata.version),
                    candidateBinary.getName(),
                    candidateMetadataFile.getName(),
                    hadRollback
                )
                // Each file is written to a ".write" sibling, synced and then moved into place atomically.
                val journalFile = installer.metadataFile("update-transaction.json")
                journalFile.getParentFile()?.mkdirs()
                val journalTemp = File(
                    journalFile.getParentFile(),
                    MessageFormatter.concat(journalFile.getName(), ".write")
                )
                journalTemp.delete()
                FileOutputStream(journalTemp).use { stream ->
                    stream.write(
                        json.c(RuntimeUpdateJournal.serializer(), runtimeUpdateJournal)
                            .toByteArray(Charsets.UTF_8)
                    )
                    // sync forces the bytes to storage before the atomic move, so the journal file
                    // never appears partly written.
                    stream.fd.sync()
                }
                Files.move(
                    journalTemp.toPath(),
                    journalFile.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
                // The candidate metadata goes through the same write, sync and atomic move steps
                // as the journal.
                candidateMetadataFile.getParentFile()?.mkdirs()
                val metadataTemp = File(
                    candidateMetadataFile.getParentFile(),
                    MessageFormatter.concat(candidateMetadataFile.getName(), ".write")
                )
                metadataTemp.delete()
                FileOutputStream(metadataTemp).use { stream ->
                    stream.write(
                        json.c(LocalRuntimeMetadata.serializer(), candidateMetadata)
                            .toByteArray(Charsets.UTF_8)
                    )
                    stream.fd.sync()
                }
                Files.move(
                    metadataTemp.toPath(),
                    candidateMetadataFile.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
                try {
                    if (hadRollback) {
                        // An existing rollback pair is first rotated to the previous names, so the
                        // later moves can take the rollback names.
                        installer.move(rollbackBinary, previousRollbackBinary)
                        installer.move(rollbackMetadataFile, previousRollbackMetadataFile)
                    }
                    // Each swap goes through its own swap path; afterwards, the candidate paths
                    // are moved to the rollback names.
                    installer.swap(binary, candidateBinary, swapBinary)
                    installer.swap(metadataFile, candidateMetadataFile, swapMetadataFile)
                    installer.move(candidateBinary, rollbackBinary)
                    installer.move(candidateMetadataFile, rollbackMetadataFile)
                    // setExecutable(true, false) grants execute permission to all users; if it
                    // reports failure, the binary must already be executable.
                    require(binary.setExecutable(true, false) || binary.canExecute()) {
                        "Updated OpenCode binary is not executable"
                    }
                    // Returns the metadata of the version that was installed before the update.
                    return local
                } catch (e: Throwable) {
                    // On any failure, recover is attempted; a recovery exception is attached as
                    // suppressed, and the original error is rethrown.
                    val recoveryError = runCatching { installer.recover() }.exceptionOrNull()
                    if (recoveryError != null) {
                        e.addSuppressed(recoveryError)
                    }
                    throw e
                }
            }
            else -> {
                // Any kind outside 0 to 28 lands here and opens an interactive terminal inside the
                // runtime.
                val appContext = first as AppContext
                // A null runtime from the provider fails with McpConfigException before any
                // directory is created.
                val installedRuntime = (appContext.runtimeProvider as Function0<*>).invoke() as InstalledRuntime?
                    ?: throw McpConfigException("The local runtime is not installed")
                val homeDir = appContext.homeDir as File
                val tmpDir = File(homeDir, "proot-tmp")
                tmpDir.mkdirs()
                val workspaceDir = File(homeDir, "workspace")
                workspaceDir.mkdirs()
                val request = second as TerminalOpenRequest
                val suite = installedRuntime.suite
                val baseCommand = HitTestUtils.baseCommand(suite, installedRuntime.rootfs, workspaceDir)
                // Rows are clamped to 5..100 and columns to 20..240; rows 3 with columns 300 give
                // "stty rows 5 cols 240 2>/dev/null".
                val resize = "stty rows " + request.rows.coerceIn(5, 100) +
                    " cols " + request.columns.coerceIn(20, 240) + " 2>/dev/null"
                // Only absolute working directories are honoured; anything else starts in /root.
                val changeDirectory = request.workingDirectory
                    ?.takeIf { it.startsWith("/") }
                    ?.let {
                        // The path is shell-quoted; if cd fails, the shell falls back to /root.
                        MessageFormatter.concat3("cd ", RuntimeCommands.shellQuote(it), " 2>/dev/null || cd /root")
                    }
                    ?: "cd /root"
                // script -qefc runs the command string under a pseudo-terminal, quietly, returning
                // the child's exit code and flushing output, with /dev/null as the typescript; the
                // shell prefers bash as a login shell and falls back to sh.
                val arguments = baseCommand + listOf(
                    "-w",
                    "/root",
                    "/usr/bin/script",
                    "-qefc",
                    resize + "; " + changeDirectory +
                        "; if command -v bash >/dev/null 2>&1; then exec bash -l; else exec sh -l; fi",
                    "/dev/null"
                )
                val builder = ProcessBuilder(arguments).redirectErrorStream(true)
                // The inherited environment is cleared, so the terminal sees only the runtime
                // variables plus TERM, COLORTERM and LANG; these three entries override any same
                // keys from environmentFor.
                builder.environment().clear()
                builder.environment().putAll(
                    AgentScreen.environmentFor(suite.identifier(), tmpDir) + mapOf(
                        "TERM" to "xterm-256color",
                        "COLORTERM" to "truecolor",
                        "LANG" to "C.UTF-8"
                    )
                )
                val process = builder.start()
                // The started process is wrapped in a TerminalSession and returned.
                return TerminalSession(process)
            }
        }
    }
}
