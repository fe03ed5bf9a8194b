/*
 * Stores a single callback argument into one shared MutableState, with kind choosing the cast and
 * how the value is combined. Most kinds store the argument directly, while others set an error
 * flag, toggle a selection set or change one ChatRequest field. A wrong argument type for the
 * chosen kind throws ClassCastException before the state changes.
 */
package app.webview

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import app.agent.status.AgentId
import app.settings3.AppScreens
import app.ui.ChatRequest

/** Single-argument callbacks that write into [state]; [kind] selects which value is stored. */
@Suppress("UNCHECKED_CAST")
class WebViewValueSetter(
    val kind: Int,
    val state: MutableState<Any?>,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val target = state
        when (kind) {
            0 -> target.value = p1 as String
            1 -> target.value = p1 as WebView
            // The Throwable itself is dropped; only a true flag records that an error happened.
            2 -> {
                p1 as Throwable
                target.value = true
            }
            3 -> target.value = p1 as WebView
            // Clears the state only when it still holds this same view, so releasing an older
            // WebView leaves a newer one in place.
            4 -> {
                val view = p1 as WebView
                if (target.value as WebView? == view) {
                    target.value = null
                }
            }
            5 -> {
                p1 as Throwable
                target.value = true
            }
            6 -> target.value = p1 as String
            7 -> target.value = p1 as String
            8 -> target.value = p1 as String
            9 -> target.value = p1 as String
            // For example, with {A} stored, passing A leaves an empty set and passing B gives {A,
            // B}.
            10 -> {
                // Toggles the agent in the selected set.
                val agent = p1 as AgentId
                target.value = if ((target.value as Set<AgentId>).contains(agent)) {
                    (target.value as Set<AgentId>) - agent
                } else {
                    (target.value as Set<AgentId>) + agent
                }
            }
            11 -> target.value = p1 as Boolean
            12 -> target.value = p1 as String
            13 -> target.value = p1 as String
            14 -> target.value = p1 as Boolean
            15 -> target.value = p1 as String
            16 -> target.value = p1 as String
            17 -> target.value = p1 as String
            18 -> target.value = p1 as String
            19 -> target.value = p1 as String
            20 -> target.value = AppScreens.sanitizePrompt(p1 as String)
            21 -> target.value = p1 as Boolean
            22 -> target.value = p1 as String
            23 -> target.value = p1 as Float
            24 -> target.value = p1 as String
            25 -> target.value = p1 as String
            26 -> target.value = p1 as String
            // Kinds 27 and above need a ChatRequest already in the state, and each changes just
            // one field while keeping the others.
            27 -> target.value = (target.value as ChatRequest).copy(title = p1 as String)
            28 -> target.value = (target.value as ChatRequest).copy(model = p1 as String)
            else -> target.value = (target.value as ChatRequest).copy(prompt = p1 as String)
        }
    }
}
