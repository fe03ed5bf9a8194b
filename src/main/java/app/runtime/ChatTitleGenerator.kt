/*
 * Asks a child process for a short chat title based on the start of the request and returns it. It
 * returns null if setup fails, the process runs past 45 seconds, it exits non-zero or its reply is
 * unusable. The child starts with a cleared environment and a closed stdin. Two threads drain
 * stderr and stdout so full pipes cannot stall it.
 */
package app.runtime

import app.settings3.FileNodeMapper
import com.dalvaro.andcode.core.api.PromptRequest
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope

class ChatTitleGenerator(private val provider: ClaudeCodeProvider, private val request: PromptRequest) {
    suspend fun invoke(scope: CoroutineScope): String? {
        val host = provider.host
        val rootDir = host.rootDir
        // A null runtime means no title.
        val runtime = host.runtimeProvider() ?: return null
        // If TitleModels does not support the runtime's rootfs, this returns null before any
        // folder or process is created.
        if (!TitleModels.supports(runtime.rootfs)) return null
        // Only the first 500 characters of the request text go into the prompt.
        val prompt =
                "Reply with a title of at most 6 words for a chat that starts with the following " +
                        "message. Reply with the title only, no quotes, no punctuation at the end, " +
                        "in the same language as the message.\n\n" +
                        request.text.take(500)
        // Any exception while creating folders, building the command or starting the process turns
        // into null instead of propagating.
        val process =
                runCatching {
                    val workspace = File(rootDir, "workspace").apply { mkdirs() }
                    val args =
                            listOf(
                                    "--print",
                                    "--model",
                                    "haiku",
                                    "--tools",
                                    "",
                                    "--",
                                    prompt
                            )
                    val builder =
                            ProcessBuilder(
                                            FileNodeMapper.buildCommand(
                                                    runtime,
                                                    workspace,
                                                    "/workspace",
                                                    args,
                                                    false
                                            )
                                    )
                                    .directory(rootDir)
                                    .redirectErrorStream(false)
                    // Clearing the environment first means the child sees only the variables from
                    // buildEnvironment and inherits nothing from this process.
                    builder.environment().clear()
                    builder
                            .environment()
                            .putAll(
                                    FileNodeMapper.buildEnvironment(
                                            runtime,
                                            File(rootDir, "proot-tmp").apply { mkdirs() },
                                            host.providerLabel()
                                    )
                            )
                    builder.start()
                }
                        .getOrNull()
                        ?: return null
        // Closing stdin gives the child end of input at once, so it never waits for input that
        // will not come.
        process.outputStream.close()
        // Stderr is read and thrown away on its own thread so that a full pipe buffer cannot block
        // the child.
        thread { runCatching { process.errorStream.use { it.readBytes() } } }
        var output: String? = null
        // Stdout is read on a separate thread while waitFor blocks, and output stays null if
        // reading fails.
        val reader = thread {
            output = runCatching { process.inputStream.bufferedReader().use { it.readText() } }.getOrNull()
        }
        // Give the title request 45 seconds before killing it
        if (!process.waitFor(45L, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            return null
        }
        reader.join()
        if (process.exitValue() != 0) return null
        // A reply of a blank line, then "Fixing login bug." with quotes, gives Fixing login bug.
        // Whitespace, quotes and backticks, then trailing . ! ? are trimmed, and the first
        // non-empty line wins. If that line is longer than 60 characters, the result is null; no
        // later line is tried.
        return output
                ?.lineSequence()
                ?.map { line -> line.trim().trim('"', '\'', '`').trimEnd('.', '!', '?') }
                ?.firstOrNull { it.isNotEmpty() }
                ?.takeIf { it.length <= 60 }
    }
}
