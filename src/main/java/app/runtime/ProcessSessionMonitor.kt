/*
 * Feeds a session process's stdout line by line through ChatStateUpdater. When the stream ends, it
 * releases the registry and tells the owner the process exited. If the scope is still active and
 * the parser state never reached completion, it emits a SessionError with a reason and then a
 * SessionIdle.
 */
package app.runtime

import app.di.ChatStateUpdater
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private suspend fun monitorProcess(
    scope: CoroutineScope,
    owner: CommandRunner,
    sessionId: String,
    process: Process,
    config: StreamParserState,
    workDir: String,
) {
    // A read failure is kept for the error message, but a cancellation counts as no failure.
    val failure = runCatching {
        process.inputStream.bufferedReader().forEachLine(ChatStateUpdater(owner, sessionId, config, workDir, 4))
    }.exceptionOrNull().takeUnless { it is CancellationException }

    owner.registry.release()

    owner.onProcessExited(sessionId, process)
    // After cancellation, no error or idle events are sent.
    if (!scope.isActive) {
        return
    }

    if (!config.completed) {
        // exitValue throws while the process is still running, which gives null here. The reason
        // is the failure message first, then "exit code N", then "process exited".
        val exitCode = runCatching { process.exitValue() }.getOrNull()
        owner.events.tryEmit(
            OpenCodeEvent.SessionError(
                sessionId,
                owner.resources.context.getString(
                    R.string.error_process_finished,
                    failure?.message ?: exitCode?.let { "exit code $it" } ?: "process exited",
                ),
            ),
        )
        owner.events.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
    }
}
