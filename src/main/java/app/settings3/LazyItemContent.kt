/*
 * Supplies the content for one lazy list item. It casts its arguments to a LazyItemScope, a
 * Composer and a change mask. Unless the composer may skip, it shows a SettingsSection titled by a
 * string resource, whose body is a LazyItemBody built from all twenty-seven constructor values.
 * The constructor only stores these values, and invoke passes them on unchanged in declaration
 * order.
 */
package app.settings3

import app.voice.BackdropStyle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource

class LazyItemContent(val isEnabled: Boolean, val onClick: (Any?) -> Any?, val title: String, val onSecondary: (Any?) -> Any?,
    val subtitle: String, val items: List<*>, val width: Float, val height: Float, val primaryText: String, val secondaryText: String,
    val iconName: String, val accessibilityLabel: String, val shortcut: String, val helperText: String, val onSelect: (Any?) -> Any?,
    val onDismiss: (Any?) -> Any?, val onConfirm: (Any?) -> Any?, val onToggle: (Any?) -> Any?, val onRetry: (Any?) -> Any?, val onCopy: (Any?) -> Any?,
    val onShare: (Any?) -> Any?, val onOpen: (Any?) -> Any?, val onDelete: (Any?) -> Any?, val style: BackdropStyle,
    val onRefresh: () -> Any?, val isLoading: Boolean, val onCancel: (Any?) -> Any?,
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?): Any {
        val scope = arg0 as LazyItemScope
        val composer = arg1 as Composer
        val changed = (arg2 as Number).toInt()
        // Skips when nothing changed since the last composition.
        if ((changed and 0x11) == 16 && composer.skipping) {
            // 0x11 is 17, so a mask of 16 may skip, while 17 always composes.
            composer.skipToGroupEnd()
        } else {
                    // The body goes through Z.g_2.b with a fixed integer and the composer before
                    // it reaches SettingsSection, which is given 48 as its change mask. isLoading
                    // and onCancel are copied to locals first, but they keep their place in the
                    // argument order.
                    val s= stringResource(2131756348, composer);val loading=isLoading;val cancel=onCancel; SettingsSection(s, Z.g_2.b(-223841211, LazyItemBody(isEnabled, onClick, title, onSecondary, subtitle, items, width, height, primaryText, secondaryText, iconName, accessibilityLabel, shortcut, helperText, onSelect, onDismiss, onConfirm, onToggle, onRetry, onCopy, onShare, onOpen, onDelete, style, onRefresh, loading, cancel), composer), composer, 48)
        }
        return Unit
    }
}
