/*
 * One callable whose behaviour depends on kind. With 0 it passes a WebViewAction to the function
 * held in source, and with 1 it passes an Int. Any other kind finds a session by id and returns
 * its title, or null if no session matches or the title is blank.
 */
package app.webview

import androidx.compose.runtime.State
import app.session4.RuntimeSessionRef

internal class SessionTitleLookup(private val kind: Int, private val source: State<*>) :
    (Any?) -> Any? {
    override fun invoke(v: Any?): Any? = when (kind) {
        0 -> (source.value as (WebViewAction) -> Unit).invoke(v as WebViewAction)
        1 -> (source.value as (Int) -> Unit).invoke(v as Int)
        else -> {
            val sessionId = v as String
            val sessions = source.value as List<RuntimeSessionRef>
            sessions.firstOrNull { it.session.id == sessionId }?.session?.title
                ?.takeIf { it.isNotBlank() }
        }
    }
}
