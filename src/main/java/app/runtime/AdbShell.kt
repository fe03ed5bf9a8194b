/*
 * Runs shell commands inside the local runtime's root filesystem through proot and hands back the
 * exit code with stdout and stderr merged. Each command is prefixed so that a missing `adb` is
 * installed with `apk` first. The suspend variants take a per-key Mutex from a shared map and move
 * the work to the IO dispatcher, so work under one key runs one at a time. The remaining methods
 * fill string resources with the wireless-debugging messages shown to the user.
 */
package app.runtime

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Runs `adb` in the local runtime's rootfs (one command per key at a time) and words the
 * wireless-debugging messages. A runtime without `adb` gets it installed first.
 */
class AdbShell(private val context: Context, private val environment: () -> CodexClient) {
    /**
     * Mutexes are created on first use of a key and kept; different keys do not wait for each
     * other.
     */
    private val locks = ConcurrentHashMap<String, Mutex>()

    /** Runs [command] with `/bin/sh -lc` inside the rootfs; exit code 127 when it cannot start. */
    fun execute(command: String, timeoutSeconds: Long): LocalRuntimeCommandResult {
        val client = environment()
        val installed = client.installedRuntime()
            ?: return LocalRuntimeCommandResult(127, context.getString(com.dalvaro.andcode.R.string.adb_runtime_missing))
        // The `;` runs the command even when the install fails. For example, "adb devices" becomes
        // the check, the install, then "adb devices".
        val script = "command -v adb >/dev/null 2>&1 || apk add --no-cache android-tools >/dev/null 2>&1; $command"
        // The workspace folder is created and handed to proot before `-w /root`; `-l` makes the
        // shell a login shell, and merging stderr puts error text into the same output.
        val builder = ProcessBuilder(
            RuntimeCommands.prootCommand(installed.commandSuite, installed.rootfs, File(client.baseDir, "workspace").apply { mkdirs() }) +
                listOf("-w", "/root", "/bin/sh", "-lc", script),
        ).directory(client.baseDir).redirectErrorStream(true)
        // The app's own environment is cleared so that only the proot environment built from the
        // command suite reaches the process.
        builder.environment().clear()
        builder.environment().putAll(prootEnvironment(installed.commandSuite.buildEnvironment(), installed.commandSuite.tmp, null))
        // A process that cannot start is reported as 127 with the exception's message.
        val process = runCatching { builder.start() }.getOrElse { return LocalRuntimeCommandResult(127, it.message.orEmpty()) }
        val output = StringBuilder()
        // Output is drained on its own thread so that a full pipe cannot stall the process until
        // the timeout; the text is appended only once the stream ends.
        val reader = Thread { runCatching { process.inputStream.bufferedReader().use { output.append(it.readText()) } } }.apply { start() }
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            // After the kill, the reader gets up to a second to hand over what it read.
            reader.join(1_000)
            // A timeout is reported as 124 with whatever output arrived.
            return LocalRuntimeCommandResult(124, output.toString().trim())
        }
        reader.join(1_000)
        return LocalRuntimeCommandResult(process.exitValue(), output.toString().trim())
    }

    fun runCommand(command: String, timeoutSeconds: Long): LocalRuntimeCommandResult = execute(command, timeoutSeconds)

    /** Runs a compiled command block under the [key] lock, on the IO dispatcher. */
    suspend fun execute(key: String, block: (Continuation<Any?>) -> Any?): LocalRuntimeCommandResult =
        locks.getOrPut(key) { Mutex() }.withLock {
            // The block receives the continuation and may return its result at once or suspend;
            // either way the value is cast to LocalRuntimeCommandResult, and the key's lock stays
            // held throughout.
            withContext(Dispatchers.IO) { suspendCoroutineUninterceptedOrReturn { block(it) } } as LocalRuntimeCommandResult
        }

    suspend fun runLocked(key: String, block: (Continuation<Any?>) -> Any?): LocalRuntimeCommandResult = execute(key, block)

    /**
     * Same locking and dispatcher as the continuation form, for an ordinary suspend block.
     */
    suspend fun launch(key: String, block: suspend () -> LocalRuntimeCommandResult): LocalRuntimeCommandResult =
        locks.getOrPut(key) { Mutex() }.withLock { withContext(Dispatchers.IO) { block() } }

    /**
     * The device's SDK level is the format argument of the message.
     */
    fun sdkTooOldMessage(): String = context.getString(com.dalvaro.andcode.R.string.adb_sdk_too_old, Build.VERSION.SDK_INT)

    fun nsdUnavailableMessage(): String = context.getString(com.dalvaro.andcode.R.string.adb_nsd_unavailable)

    fun discoveryFailedMessage(): String = context.getString(com.dalvaro.andcode.R.string.adb_discovery_failed)

    fun describeError(errorCode: Int): String = context.getString(com.dalvaro.andcode.R.string.adb_discovery_error, errorCode)

    /** Shown when `adb pair` fails without output. */
    fun fallbackMessage(): String = context.getString(com.dalvaro.andcode.R.string.adb_pair_failed)

    /** Shown when `adb connect` fails without output. */
    fun describe(): String = context.getString(com.dalvaro.andcode.R.string.adb_connect_failed)
}
