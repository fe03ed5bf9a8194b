package app.runtime

import com.dalvaro.andcode.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Streams [process] output to [onOutput], then publishes the sign-in result once the process exits. */
private suspend fun ClaudeConfig.collectProcessOutput(process: Process) {
    // Read failures are swallowed so the exit result is still published.
    runCatching {
        val chunk = CharArray(1024)
        process.inputStream.bufferedReader().use { reader ->
            while (true) {
                @Suppress("BlockingMethodInCoroutine")
                val count = reader.read(chunk)
                // read returns -1 at end of stream. Zero-length reads are not forwarded.
                if (count < 0) break
                if (count > 0) {
                    onOutput(String(chunk, 0, count))
                }
            }
        }
    }
    process.waitFor()
    val exitCode = process.exitValue()
    // A process stopped (cancelled) or replaced by another sign-in publishes nothing.
    synchronized(this) { if (currentProcess !== process) return; currentProcess = null }
    val output = ClaudeConfig.outputFilter.replace(outputBuffer.toString(), "")
    // The email is read only on exit 0. A successful exit without an email still counts as
    // failure, and output is capped at 1200 characters.
    val email = if (exitCode == 0) readSignedInEmail() else null
    loginState.value = when {
        email != null -> SignedInAccount(email)
        exitCode == 0 -> RunFailed(
            contextHolder.context.getString(R.string.run_error_claude_auth_failed),
            output.take(1200),
        )
        else -> RunFailed(
            contextHolder.context.getString(R.string.cli_auth_failed_exit_code, exitCode),
            output.take(1200),
        )
    }
}

/** The reader of a sign-in process, run in the session's scope. */
class ProcessOutputCollector(private val process: Process, private val session: ClaudeConfig) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO) { session.collectProcessOutput(process) }
}
