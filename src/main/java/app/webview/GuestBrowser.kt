/*
 * Hosts a WebView browser in Compose whose page the user drives and, optionally, the agents'
 * browser tool drives too. browserUrl normalises typed addresses. GuestBrowserScreen keeps the
 * WebView in remembered state so the address bar, the back handler and a BrowserBridge polling
 * loop all reach the same page. Page changes leave through onPageChanged and come back as
 * currentUrl, which refreshes the address field. Control between agent and user is shared through
 * AgentState: AgentControlBar switches it, a file chooser may hand the page to the user, and the
 * picker result returns it.
 */
package app.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.chat.StringRes
import com.dalvaro.andcode.R
import java.io.File
import kotlinx.coroutines.delay

/**
 * What the address bar turns typed text into: text with a scheme is kept, a bare host gets http://
 * when it names this device (a dev server) and https:// otherwise.
 */
internal fun browserUrl(input: String): String {
    val text = input.trim()
    // Empty input stays empty, which go then ignores. Input with a scheme, about: or data: passes
    // unchanged.
    if (text.isEmpty() || text.contains("://") || text.startsWith("about:") || text.startsWith("data:")) return text
    val http = "http://$text"
    return if (http.isLoopbackPreviewUrl()) http else "https://$text"
}

/**
 * The guest browser: an address bar, the page, and, when agents may drive the browser
 * ([agentControl]) and a workspace status file is set ([AgentState.tempFile]), the bar that lets the
 * user take the browser over from the agent and hand it back; meanwhile the agents' browser tool
 * drives the page through [BrowserBridge].
 *
 * [currentUrl], [canGoBack] and [canGoForward] are written by [onPageChanged] (url, can go back,
 * can go forward), which runs after each page in the history; [onClose] leaves the browser.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun GuestBrowserScreen(
    initialUrl: String,
    currentUrl: State<String>,
    canGoBack: State<Boolean>,
    canGoForward: State<Boolean>,
    agentControl: Boolean,
    onPageChanged: (String, Boolean, Boolean) -> Unit,
    onClose: () -> Unit,
) {
    // The AndroidView factory sets this and release clears it. While it is null, the buttons do
    // nothing and bridge operations fail with an error.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Leaving the browser hands a takeover back to the agent.
    val close = remember(onClose) { ResetAndInvokeAction(0, onClose) }
    // Loading follows page start and page finish.
    val loading = remember { mutableStateOf(false) }
    // Failed is set only for main-frame errors and is cleared when the next page starts.
    val failed = remember { mutableStateOf(false) }
    // This is the locally edited address text. A change of currentUrl to a non-empty value
    // overwrites it, discarding anything typed but not yet sent.
    var address by remember { mutableStateOf(initialUrl) }
    // This holds the page's pending chooser callback. Each callback is answered once, either with
    // the picked files or with null.
    val filePicked = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    // The page receives the picked URIs before the stored callback is cleared. A cancelled pick
    // gives an empty array.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        filePicked.value?.onReceiveValue(uris.toTypedArray())
        filePicked.value = null
        // A file the agent's page asked for goes back to the agent; a cancelled pick ends the handoff.
        if (AgentState.pendingFileState.value != null) {
            if (uris.isEmpty()) AgentState.dismiss() else AgentState.handBack()
        }
    }
    // Keyed on the URL value, so the address updates only when the page's URL actually changes.
    LaunchedEffect(currentUrl.value) { if (currentUrl.value.isNotEmpty()) address = currentUrl.value }

    // Back steps through the page history first. Only when no earlier page exists does it leave
    // the browser through close.
    BackHandler {
        val view = webView.value
        if (view != null && view.canGoBack()) view.goBack() else close()
    }
    // While the guest browser is open the agents' browser tool drives this page.
    val bridgeStatus = AgentState.tempFile
    // The LaunchedEffect leaves composition when agentControl turns false, the status file
    // disappears or the screen closes, and that cancels the polling loop. A different status file
    // restarts the loop.
    if (agentControl && bridgeStatus != null) {
        LaunchedEffect(bridgeStatus) {
            // Bridge files sit in a browser-bridge directory beside the status file. An operation
            // that arrives while no WebView exists fails, and that message is written back as the
            // response.
            val bridge = BrowserBridge(File(bridgeStatus.parentFile, "browser-bridge")) { op, args ->
                BrowserBridge.runPageOp(checkNotNull(webView.value) { "The guest browser is not open" }, op, args)
            }
            // Each round answers every waiting request, oldest first, then sleeps INTERVAL_MS. The
            // loop runs until the effect is cancelled.
            while (true) {
                bridge.answerPending()
                delay(BrowserBridge.INTERVAL_MS)
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = close) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.guest_browser_close))
            }
            // Empty input and a missing WebView both make go do nothing. The trailing Unit gives
            // the lambda the () -> Unit type that onClick and onGo expect.
            val go = { browserUrl(address).takeIf { it.isNotEmpty() }?.let { webView.value?.loadUrl(it) }; Unit }
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier.weight(1f).testTag("guest-browser-address"),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.guest_browser_address)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { go() }),
            )
            IconButton(onClick = go) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.guest_browser_go))
            }
            IconButton(onClick = { webView.value?.reload() }) {
                Icon(Icons.Filled.Refresh, stringResource(R.string.guest_browser_reload))
            }
        }
        // Shown between onPageStarted and onPageFinished.
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        val statusFile = AgentState.tempFile
        // The control bar uses the same condition as the bridge loop, read again on each
        // recomposition, so the two appear and disappear together.
        if (agentControl && statusFile != null) AgentControlBar(statusFile)
        if (failed.value) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.guest_browser_load_failed), Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                TextButton(onClick = { webView.value?.reload() }) { Text(stringResource(R.string.guest_browser_reload)) }
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The hint shows only before any URL is known. It is drawn first, and the WebView
            // filling the box covers it.
            if (initialUrl.isEmpty() && currentUrl.value.isEmpty()) {
                Text(stringResource(R.string.guest_browser_empty), Modifier.align(Alignment.Center).padding(24.dp))
            }
            AndroidView(
                modifier = Modifier.fillMaxSize().testTag("guest-browser-page"),
                factory = { context ->
                    WebView(context).apply {
                        // The bridge's read, click, type and eval operations all run scripts
                        // through evaluateJavascript, so they depend on JavaScript being on.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                loading.value = true
                                failed.value = false
                            }

                            override fun onPageFinished(view: WebView, url: String?) {
                                loading.value = false
                            }

                            // This fires for each history change, including back, forward and
                            // reloads. The caller therefore gets the new URL together with fresh
                            // back and forward availability.
                            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                                if (url != null) onPageChanged(url, view.canGoBack(), view.canGoForward())
                            }

                            // Failures of sub-resources such as images are ignored. Only a failing
                            // main document shows the error row.
                            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                                if (request.isForMainFrame) failed.value = true
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            override fun onShowFileChooser(
                                view: WebView,
                                callback: ValueCallback<Array<Uri>>,
                                params: FileChooserParams,
                            ): Boolean {
                                // A chooser still pending is answered with null before the new
                                // callback replaces it, so the page is never left waiting.
                                filePicked.value?.onReceiveValue(null)
                                filePicked.value = callback
                                // While the agent drives the page, the pick is a handoff to the user.
                                val status = AgentState.tempFile
                                // If the user already holds the browser, the pick is the user's
                                // own and no handoff starts. Otherwise the pending file state
                                // makes the bridge refuse agent calls until the pick resolves.
                                if (agentControl && status != null && !AgentState.agentVisibleState.value) {
                                    AgentState.pendingFileState.value = PendingFile(status)
                                }
                                // Only the first non-blank accepted MIME type is used, with any
                                // type as the fallback. Returning true tells WebView that the app
                                // will answer the callback itself.
                                picker.launch(params.acceptTypes.firstOrNull { it.isNotBlank() } ?: "*/*")
                                return true
                            }
                        }
                        // The WebView is stored before the first load, so the bridge and the
                        // buttons can reach it straight away.
                        webView.value = this
                        // The initial address goes through the same normalisation as typed input.
                        if (initialUrl.isNotEmpty()) loadUrl(browserUrl(initialUrl))
                    }
                },
                onRelease = { view ->
                    if (webView.value == view) webView.value = null
                    view.destroy()
                },
            )
        }
    }
}

/**
 * While the agent drives the browser the user may take it over; the status file then reads "user"
 * until the user hands it back ([AgentState.handBack]), which the agent's browser tool waits for.
 */
@Composable
private fun AgentControlBar(statusFile: File) {
    // A true value here means the user holds the browser, so the bar offers hand back instead of
    // take over.
    val userControls = AgentState.agentVisibleState.value
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            val text = if (userControls) R.string.guest_browser_user_control else R.string.guest_browser_agent_control
            Text(stringResource(text), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            if (userControls) {
                // Handing back is left entirely to AgentState, which the agent's browser tool
                // waits on.
                TextButton(onClick = AgentState::handBack) { Text(stringResource(R.string.guest_browser_hand_back)) }
            } else {
                // Taking over records the status file, marks the browser as user-held, then writes
                // "user" to the file. From that point the bridge refuses agent calls and the tool
                // waits.
                TextButton(onClick = {
                    AgentState.agentFile = statusFile
                    AgentState.setAgentVisible(true)
                    StringRes.writeState(statusFile, "user")
                }) { Text(stringResource(R.string.guest_browser_take_over)) }
            }
        }
    }
}
