/*
 * Supplies the content for one lazy list item: a SettingsSection titled by a string resource, with
 * a ListItemBody2 built from all seventeen constructor values as its body. The casts and the skip
 * test match those in LazyItemContent.
 */
package app.settings3

import app.runtime.ChatUtils
import app.install.Language

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/**
 * leadingSlot, trailingSlot and overlay are MutableState holders passed on as the same objects, so
 * a write the body makes through them is seen by every other holder of those states.
 */
class ListItemContent2(val isVisible: Boolean, val isChecked: Boolean, val onChange: (Any?) -> Any?, val name: String,
    val progress: Float, val item: Language, val info: ChatUtils,
    val leadingSlot: MutableState<Boolean>, val trailingSlot: MutableState<*>,
    val actionContent: (Any?, Any?) -> Any?, val onTap: (Any?) -> Any?, val onEdit: () -> Any?, val onRemove: () -> Any?,
    val onMove: () -> Any?, val isRemovable: Boolean, val onActivate: (Any?) -> Any?, val overlay: MutableState<Boolean>,
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?): Any {
        val scope = arg0 as LazyItemScope
        val composer = arg1 as Composer
        val changed = (arg2 as Number).toInt()
        // Skips when nothing changed since the last composition.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
                    // Five fields are copied into locals first. They hold the same values, so the
                    // arguments still follow the declaration order.
                    val s= stringResource(2131756402, composer);val activate=onActivate;val overlayState=overlay;val visible=isVisible;val checked=isChecked; SettingsSection(s, Z.g_2.b(-1520061148, ListItemBody2(visible, checked, onChange, name, progress, item, info, leadingSlot, trailingSlot, actionContent, onTap, onEdit, onRemove, onMove, isRemovable, activate, overlayState), composer), composer, 48)
        }
        return Unit
    }
}
