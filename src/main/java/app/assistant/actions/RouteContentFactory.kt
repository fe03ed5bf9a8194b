package app.assistant.actions

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.browser.ProviderListState
import app.navigation.BrowserStatusWriter
import app.navigation.ChatUrlHandler
import app.terminal.TerminalKey
import app.ui.DiscoveryRepository
import app.ui.SessionPanel
import app.webview.GuestBrowserScreen
import com.dalvaro.andcode.AndCodeApplication
import java.io.File

/**
 * Content of the terminal route (kind 0) and of the guest browser route (any other kind). Both
 * take their page from the route's query: the terminal's start folder, the browser's url.
 */
class RouteContentFactory(
    private val application: AndCodeApplication,
    private val navController: NavHostController,
    private val kind: Int,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (kind == 0) Terminal(entry) else GuestBrowser(entry)
    }

    /** The shell of the local runtime in the folder the route names, kept while the app runs. */
    @Composable
    private fun Terminal(entry: NavBackStackEntry) {
        val directory = entry.arguments?.getString("directory")?.takeIf { it.isNotBlank() }?.let(RouteUrlCodec::decode)
        val terminal = viewModel(key = "terminal-" + directory.orEmpty()) {
            DiscoveryRepository(application.terminalSessions, application.terminalConfig(), directory)
        }
        val state by terminal.terminalState.collectAsState()
        val input = remember(terminal) { RemoteHostActions(1, terminal, DiscoveryRepository::class.java, "updateInput", "updateInput(Ljava/lang/String;)V", 0, 8) }
        val send = remember(terminal) { RemoteHostActions(1, terminal, DiscoveryRepository::class.java, "send", "send(Lapp/terminal/TerminalInput;)V", 0, 9) }
        SessionPanel(
            state = state,
            onOpen = terminal::open,
            onInputChange = { input(it) },
            onSubmit = remember(terminal) { LocalRuntimeActions(0, terminal, DiscoveryRepository::class.java, "submit", "submit()V", 0, 15) }.let { { it(); Unit } },
            onKey = { text -> send(TerminalKey.entries.first { it.text == text }) },
            onRestart = remember(terminal) { LocalRuntimeActions(0, terminal, DiscoveryRepository::class.java, "restart", "restart()V", 0, 16) }.let { { it(); Unit } },
            onClear = remember(terminal) { LocalRuntimeActions(0, terminal, DiscoveryRepository::class.java, "clear", "clear()V", 0, 17) }.let { { it(); Unit } },
            onOpenServer = { server -> navController.navigate(RouteUrlCodec.urlRoute("http://127.0.0.1:" + server.id)) },
        )
    }

    /**
     * The guest browser on the url of the route, or on the last page shown. The agents' browser
     * bridge reads who holds the browser from the workspace's status file, which starts afresh.
     */
    @Composable
    private fun GuestBrowser(entry: NavBackStackEntry) {
        val pages = remember { ProviderListState(application.agentConfig.prefs) }
        val initialUrl = remember(entry) {
            entry.arguments?.getString("url")?.takeIf { it.isNotBlank() }?.let(RouteUrlCodec::decode)
                ?: pages.lastUrl().orEmpty()
        }
        val urlState = remember { mutableStateOf(initialUrl) }
        val backState = remember { mutableStateOf(false) }
        val forwardState = remember { mutableStateOf(false) }
        val settings by application.settingsStore().settingsFlow.collectAsState()
        // The screen reads the status file's place when it draws, so agent control waits for it.
        var statusWritten by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) { BrowserStatusWriter(File(application.runtimeDir, "workspace")).write(); statusWritten = true }
        GuestBrowserScreen(
            initialUrl,
            urlState,
            backState,
            forwardState,
            settings.guestBrowserAgentControlEnabled && statusWritten,
            remember { ChatUrlHandler(pages, urlState, backState, forwardState, 2) },
            { navController.popBackStack() },
        )
    }
}
