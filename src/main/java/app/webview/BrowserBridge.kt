package app.webview

import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.resume

/**
 * The app side of the agents' browser tool (`and-code-browser`): the tool writes each call to
 * `<bridgeDir>/pending/<id>.json` as {op, args, createdAtMs}, and [answerPending] runs it on the
 * guest browser's page through [page] and answers in `<bridgeDir>/responses/<id>.json` with
 * {ok, data} or {ok: false, error}. While the user holds the browser (a takeover or a file handoff)
 * calls are refused, so the agent waits until the browser is handed back.
 */
internal class BrowserBridge(
    private val bridgeDir: File,
    private val page: suspend (op: String, args: JSONObject) -> Any?,
) {
    suspend fun answerPending() {
        val requests = withContext(Dispatchers.IO) {
            File(bridgeDir, "pending").listFiles { file -> file.extension == "json" }.orEmpty().sortedBy { it.lastModified() }
        }
        for (file in requests) {
            val request = withContext(Dispatchers.IO) { runCatching { JSONObject(file.readText()) }.getOrNull().also { file.delete() } }
            val response = when {
                request == null -> failure("Malformed request")
                System.currentTimeMillis() - request.optLong("createdAtMs", 0L) > EXPIRY_MS -> failure("The request expired")
                AgentState.pendingFileState.value != null -> failure("The user is choosing a file for the page; try again when they are done")
                AgentState.agentVisibleState.value -> failure("The user has taken over the browser; try again after they hand it back")
                else -> runCatching { page(request.optString("op"), request.optJSONObject("args") ?: JSONObject()) }.fold(
                    { JSONObject().put("ok", true).put("data", it ?: JSONObject.NULL) },
                    { failure(it.message ?: it.toString()) },
                )
            }
            withContext(Dispatchers.IO) {
                val responses = File(bridgeDir, "responses").apply { mkdirs() }
                val temporary = File(responses, file.nameWithoutExtension + ".json.tmp")
                temporary.writeText(response.toString())
                temporary.renameTo(File(responses, file.nameWithoutExtension + ".json"))
            }
        }
    }

    private fun failure(message: String) = JSONObject().put("ok", false).put("error", message)

    companion object {
        const val INTERVAL_MS = 500L

        /** The tool gives up on a call after 95 s; an older request is not run any more. */
        const val EXPIRY_MS = 95_000L

        private const val READ_SCRIPT =
            "(function(){return {url: location.href, title: document.title, text: document.body ? document.body.innerText.slice(0, 20000) : ''};})()"

        private suspend fun WebView.evaluate(script: String): String? =
            suspendCancellableCoroutine { continuation -> evaluateJavascript(script) { continuation.resume(it) } }

        /** Runs [op] of the browser tool on [view]: open, back, read, click, type or eval. */
        suspend fun runPageOp(view: WebView, op: String, args: JSONObject): Any? = when (op) {
            "open" -> browserUrl(args.getString("url")).also { view.loadUrl(it) }
            "back" -> view.canGoBack().also { if (it) view.goBack() }
            "read" -> view.evaluate(READ_SCRIPT)?.let { JSONObject(it) }
            "click" -> element(view, args.getString("selector"), "e.click();")
            "type" -> element(view, args.getString("selector"),
                "e.focus(); e.value = ${JSONObject.quote(args.getString("text"))}; " +
                    "e.dispatchEvent(new Event('input', {bubbles: true})); e.dispatchEvent(new Event('change', {bubbles: true}));")
            "eval" -> view.evaluate(args.getString("script"))
            else -> throw IllegalArgumentException("Unknown browser operation: $op")
        }

        private suspend fun element(view: WebView, selector: String, action: String): Boolean {
            val script = "(function(){var e = document.querySelector(${JSONObject.quote(selector)}); if (!e) return false; $action return true;})()"
            require(view.evaluate(script) == "true") { "No element matches $selector" }
            return true
        }
    }
}
