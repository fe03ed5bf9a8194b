package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import com.dalvaro.andcode.R
import org.json.JSONObject
import java.io.File

/**
 * The Claude Code sign-in (`claude auth login`): its state ([loginState]), the running process
 * and what it printed, in which the sign-in page's URL shows up. Signed in means the CLI wrote an
 * account into `root/.claude.json`.
 */
class ClaudeConfig(
    private val runner: CommandRunner,
    val contextHolder: ContextHolder,
) {
    val loginState = MutableStateFlow<BrowserLoginPending>(LoggedOut)

    val state: MutableStateFlow<BrowserLoginPending> get() = loginState

    val outputBuffer = StringBuilder()

    val output: StringBuilder get() = outputBuffer

    @Volatile
    var currentProcess: Process? = null

    var process: Process?
        get() = currentProcess
        set(value) {
            currentProcess = value
        }

    @Volatile
    var readerJob: Job? = null

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The directory the sign-in process runs in (the runtime's base directory). */
    val home: File get() = runner.workspaceRoot

    val texts: ClaudeConfig get() = this

    val context get() = contextHolder.context

    /** What a [CommandExecutor] of the CLI needs: the runtime's directory, its installation and its lock. */
    val runtimeDir: File get() = runner.workspaceRoot

    val nodeProvider: () -> InstalledRuntime? get() = runner::installedRuntime

    val accessCoordinator: AccessCoordinator get() = AccessCoordinator(runner.environment.guard)

    val authState: MutableStateFlow<BrowserLoginPending> get() = loginState

    fun notInstalledMessage(): String = context.getString(R.string.claude_not_installed)

    fun installedRuntime(): InstalledRuntime? = runner.installedRuntime()

    /** The GitHub token the CLI's environment carries. */
    fun shellPath(): String? = runner.gitHubToken()

    /** Ends a running sign-in process and its reader. */
    fun stop() {
        synchronized(this) {
            currentProcess?.destroy()
            currentProcess = null
        }
        readerJob?.cancel()
        readerJob = null
    }

    /**
     * Keeps the newest 8000 characters of output; while the sign-in starts or waits on the browser,
     * the first URL in it becomes the page to open.
     */
    fun onOutput(text: String) {
        synchronized(this) {
            outputBuffer.append(text)
            if (outputBuffer.length > 8000) outputBuffer.delete(0, outputBuffer.length - 8000)
        }
        val sanitized = stripRegex.replace(synchronized(this) { outputBuffer.toString() }, "")
        val current = loginState.value
        val url = if (current is BrowserLoginWaiting || current is AwaitingBrowserInfo) urlRegex.find(sanitized)?.value else null
        if (url != null && (current !is AwaitingBrowserInfo || current.url != url)) {
            loginState.value = AwaitingBrowserInfo(url, sanitized.takeLast(1_200))
        } else if (current is AwaitingBrowserInfo) {
            loginState.value = AwaitingBrowserInfo(current.url, sanitized.takeLast(1_200))
        }
    }

    /** The signed-in account's e-mail from the CLI's `root/.claude.json`, or null. */
    fun readSignedInEmail(): String? {
        val file = File(installedRuntime()?.rootfs ?: return null, "root/.claude.json")
        return runCatching { JSONObject(file.readText()).optJSONObject("oauthAccount")?.optString("emailAddress") }
            .getOrNull()?.takeIf { it.isNotBlank() }
    }

    companion object {
        /** Terminal control sequences in the CLI's output. */
        val stripRegex = Regex("""\u001B\[[0-?]*[ -/]*[@-~]|\u001B\][^\u0007]*\u0007|\r""")

        val outputFilter: Regex get() = stripRegex

        val urlRegex = Regex("""https://[^\s"'<>]+""")
    }
}

/** The sign-in process is starting; the page it prints is picked up. */
object LoginStarting : BrowserLoginPending

/** The code was sent; the process's exit tells the result. */
object InputSent : BrowserLoginPending

typealias BrowserLoginWaiting = LoginStarting

/** Prepares proot's loader before a process of the runtime starts. */
object ProotSupport {
    fun prepare(loader: File) {
        if (loader.isFile && !loader.canExecute()) loader.setExecutable(true, false)
    }
}
