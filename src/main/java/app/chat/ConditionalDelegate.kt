/*
 * Wraps a TextToolbar and forwards every call unchanged except paste. When the field offers no
 * paste action and enabledCheck passes at the moment the menu opens, onDismiss takes the paste
 * slot instead.
 */
package app.chat

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus

class ConditionalDelegate(
    private val delegate: TextToolbar,
    private val enabledCheck: () -> Boolean,
    private val onDismiss: () -> Unit
) : TextToolbar {
    override fun showMenu(
        rect: Rect,
        onCopyRequested: (() -> Unit)?,
        onPasteRequested: (() -> Unit)?,
        onCutRequested: (() -> Unit)?,
        onSelectAllRequested: (() -> Unit)?
    ) {
        // enabledCheck is evaluated only when onPasteRequested is null.
        delegate.showMenu(rect, onCopyRequested, onPasteRequested ?: onDismiss.takeIf { enabledCheck() }, onCutRequested, onSelectAllRequested)
    }

    override val status: TextToolbarStatus get() = delegate.status
    override fun hide() = delegate.hide()
}
