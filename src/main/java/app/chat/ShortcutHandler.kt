/*
 * One function object serves two roles chosen by kind, and its three untyped fields are cast
 * differently for each. In kind 0, callback is a ClipboardManager, target a Context and state a
 * State holding a paste action, and the result says whether the key event was consumed. Otherwise
 * target is a provider, state a model, callback receives their ids, and the result is Unit.
 */
package app.chat

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.ClipboardManager
import app.clipboard.hasClipboardImage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

/**
 * Kind 0 handles the paste shortcut on key down; any other kind reports the chosen provider and model ids.
 */
class ShortcutHandler (
        private val callback: Any?,
        private val target: Any?,
        private val state: Any?,
        private val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke (o: Any?): Any? {
        when (kind) {
            0 -> {
                // Any argument that is not a KeyEvent makes this cast throw.
                val keyEvent = o as KeyEvent
                val event = keyEvent.nativeKeyEvent
                val handled: Boolean
                // Only the first key-down counts, so key-up events are ignored and holding the
                // keys does not repeat the paste.
                if (keyEvent.type == KeyEventType.KeyDown && event.repeatCount == 0) {
                    val key = Key(event.keyCode)
                    val ctrlPressed = event.isCtrlPressed
                    val shiftPressed = event.isShiftPressed
                    if (ctrlPressed && key == Key.V || shiftPressed && key == Key.Insert) {
                        val hasText = (callback as ClipboardManager).hasText()
                        // Only take over the paste when the clipboard holds an image and no text.
                        handled = hasClipboardImage(target as Context) && !hasText
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
                // The action is read from the State at call time, so the most recently stored
                // lambda runs.
                if (handled) {
                    (state as State<() -> Unit>).value.invoke()
                }
                return handled
            }
            else -> {
                val providerId = (target as OpenCodeProvider).id
                val modelId = (state as OpenCodeModel).id
                (callback as (String, String) -> Unit).invoke(providerId, modelId)
                return Unit
            }
        }
    }
}
