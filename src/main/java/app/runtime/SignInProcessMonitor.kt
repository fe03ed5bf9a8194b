/*
 * Streams a sign-in process's output into the session state in chunks of up to 1024 characters
 * until end of stream, then waits for it to exit. Only if this attempt is still the active one
 * does it clear it and set a final status. Even then the status is left alone when it is already
 * SignedInGoogle, ProviderLoading or Failed.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope
import java.io.BufferedReader
import java.io.InputStreamReader

internal class SignInProcessMonitor(
    private val state: ProviderSessionState,
    private val attempt: AgentProcess,
    private val process: Process,
) {
    suspend fun CoroutineScope.monitor() {
        // Read errors are dropped so the exit handling below still runs.
        runCatching {
            val buffer = CharArray(1024)
            BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8)).use { reader ->
                while (true) {
                    val read = reader.read(buffer)
                    if (read < 0) break
                    if (read > 0) {
                        state.appendOutput(attempt, String(buffer, 0, read))
                    }
                }
            }
        }
        // A wait that throws reports exit code -1.
        val exitCode = runCatching { process.waitFor() }.getOrDefault(-1)
        synchronized(state) {
            // A newer sign-in attempt has replaced this one.
            if (state.activeAttempt !== attempt) return
            state.activeAttempt = null
        }
        val current = state.status.value
        if (current is SignedInGoogle || current is ProviderLoading || current is Failed) return
        state.status.value =
            if (state.isSignedIn()) {
                SignedInGoogle()
            } else {
                Failed(
                    message = "Antigravity sign-in stopped (exit code $exitCode)",
                    transcript = state.transcript(),
                )
            }
    }
}
