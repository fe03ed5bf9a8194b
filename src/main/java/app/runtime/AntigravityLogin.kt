package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/**
 * The Antigravity Google sign-in: where it stands ([status]), the running `agy auth login`
 * process ([activeAttempt]) with what it printed, and the scope its watchers run in. Signed in
 * means the CLI's token file exists.
 */
class AntigravityLogin(private val tokenFile: () -> File?) {
    val status = MutableStateFlow<AuthState>(if (tokenFile()?.isFile == true) SignedInGoogle() else PendingStatus)

    val state: MutableStateFlow<AuthState> get() = status

    val stateFlow: StateFlow<AuthState> get() = status

    @Volatile
    internal var activeAttempt: AntigravityAuthStart? = null

    internal var handle: AntigravityAuthStart?
        get() = activeAttempt
        set(value) {
            activeAttempt = value
        }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val output = StringBuilder()

    fun isSignedIn(): Boolean = tokenFile()?.isFile == true

    fun transcript(): String = synchronized(output) { output.toString().takeLast(1_200) }

    /** Keeps the newest output of [attempt] and shows the sign-in page it prints (the first https URL) until a code is sent. */
    internal fun appendOutput(attempt: AntigravityAuthStart, text: String) {
        if (activeAttempt !== attempt) return
        val transcript = synchronized(output) {
            output.append(text)
            if (output.length > 8_000) output.delete(0, output.length - 8_000)
            output.toString()
        }
        val current = status.value
        if (current is LoginSubmitting) return
        val url = URL_PATTERN.find(transcript)?.value ?: (current as? AwaitingBrowser)?.url ?: return
        status.value = AwaitingBrowser(url, transcript.takeLast(1_200))
    }

    /** A new attempt starts with no output. */
    internal fun begin(attempt: AntigravityAuthStart) {
        synchronized(output) { output.setLength(0) }
        activeAttempt = attempt
    }

    companion object {
        const val TOKEN_PATH = "root/.gemini/antigravity-cli/antigravity-oauth-token"

        private val URL_PATTERN = Regex("""https://[^\s"'<>]+""")
    }
}

/** The sign-in process is being started. */
object LoginIdle : AuthState

/** A code was sent to the sign-in process; its exit tells the result. */
object LoginSubmitting : AuthState

typealias LoginUnavailable = PendingStatus

typealias LoginAvailable = SignedInGoogle

typealias ProviderLoading = LoginSubmitting

typealias ProviderSessionState = AntigravityLogin

internal typealias AgentProcess = AntigravityAuthStart

/** A sign-in that failed, with what the process printed (or the page it showed). */
fun LoginFailed(message: String, transcript: String?): Failed = Failed(message, transcript.orEmpty())
