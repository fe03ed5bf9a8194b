/*
 * Acts as a three-argument callback whose behaviour is chosen by an integer kind fixed at
 * construction. Kind 0 resets the runtime manager and shows a snackbar, kind 1 renames a chat
 * session in a coroutine, and any other kind records a visited URL. The untyped slots are cast per
 * branch, so a wrongly built handler fails with ClassCastException when invoked.
 */
package app.navigation

import androidx.compose.material3.SnackbarHostState
import android.content.Context
import androidx.compose.runtime.MutableState
import app.browser.ProviderListState
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatUrlHandler private constructor(
    private val kind: Int,
    private val scope: Any?,
    private val app: Any?,
    private val settings: Any?,
    private val context: Any?
) : (Any?, Any?, Any?) -> Unit {
    /**
     * Typed entry point that always builds a kind 1 (rename) handler.
     */
    constructor(scope: CoroutineScope, app: AndCodeApplication, settings: SnackbarHostState, context: Context) :
        this(1, scope, app, settings, context)

    /**
     * Takes app first and kind last, then reorders them for the primary constructor.
     */
    constructor(app: Any?, scope: Any?, settings: Any?, context: Any?, kind: Int) :
        this(kind, scope, app, settings, context)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            // The reset runs synchronously on the caller's thread; only the snackbar is handed to
            // the scope.
            0 -> {
                (app as AndCodeApplication).runtimeManager().reset()
                (scope as CoroutineScope).launch(
                    block = { showSnackbarCoroutine(settings as SnackbarHostState, context as Context) }
                )
            }
            1 -> {
                // Expects p1 as the session id, p2 as a nullable directory and p3 as the new
                // title; a null p1 or p3 throws here.
                val sessionId = p1 as String
                val directory = p2 as String?
                val title = p3 as String
                (scope as CoroutineScope).launch(
                    block = { ChatRenamer(app as AndCodeApplication, directory, settings as SnackbarHostState, context as Context, sessionId, title)() }
                )
            }
            else -> {
                val viewModel = app as ProviderListState
                @Suppress("UNCHECKED_CAST")
                val conversation = scope as MutableState<Any?>
                @Suppress("UNCHECKED_CAST")
                val interaction = settings as MutableState<Any?>
                @Suppress("UNCHECKED_CAST")
                val snackbar = context as MutableState<Any?>
                val rawUrl = p1 as String
                val hasInteractions = p2 as Boolean
                val isStreaming = p3 as Boolean
                // Every URL, including non-http ones, reaches the conversation state; only
                // persistence is filtered.
                conversation.value = rawUrl
                synchronized(viewModel) {
                    // Only http(s) URLs are stored as the last URL.
                    val injectGesturesUrl = rawUrl
                    val resultUrl = if (injectGesturesUrl.startsWith("https://", true) || injectGesturesUrl.startsWith("http://", true)) {
                        injectGesturesUrl
                    } else {
                        null
                    }
                    // A URL equal to lastUrl() is not written again; apply() saves the preference
                    // asynchronously.
                    if (resultUrl != null && resultUrl != viewModel.lastUrl()) {
                        viewModel.prefs.edit().putString("last_url", resultUrl).apply()
                    }
                }
                interaction.value = hasInteractions
                snackbar.value = isStreaming
            }
        }
    }
}
