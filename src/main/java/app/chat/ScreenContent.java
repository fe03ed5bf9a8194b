/*
 * Composable lambda that redraws a whole selection screen by forwarding fourteen captured values
 * to AppIcons.renderScreen in one call. These are the entries, options and groups, the selected
 * and expanded keys, the texts, the enabled flag and the callbacks. Beyond preparing the three
 * flag words, it has no logic of its own.
 */
package app.chat;

import app.runtime.AppIcons;
import functions.Action0;
import functions.Callback1;
import functions.Function2;
import java.util.List;
import java.util.Set;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class ScreenContent implements Function2 {
    public final List entries;
    public final String selection;
    public final Callback1 onSelect;
    public final List options;
    public final String title;
    public final String subtitle;
    public final Function2 onAction;
    public final Set selectedKeys;
    public final Function2 onToggle;
    public final List groups;
    public final Set expandedKeys;
    public final boolean enabled;
    public final Action0 onConfirm;
    public final Action0 onDismiss;
    /**
     * changed and changedHigh are both change-flag words for renderScreen, and defaultFlags
     * travels with them.
     */
    public final int changed;
    public final int changedHigh;
    public final int defaultFlags;

    public ScreenContent(List entries, String selection, Callback1 onSelect, List options, String title,
            String subtitle, Function2 onAction, Set selectedKeys, Function2 onToggle, List groups,
            Set expandedKeys, boolean enabled, Action0 onConfirm, Action0 onDismiss, int changed, int changedHigh,
            int defaultFlags) {
        this.entries = entries;
        this.selection = selection;
        this.onSelect = onSelect;
        this.options = options;
        this.title = title;
        this.subtitle = subtitle;
        this.onAction = onAction;
        this.selectedKeys = selectedKeys;
        this.onToggle = onToggle;
        this.groups = groups;
        this.expandedKeys = expandedKeys;
        this.enabled = enabled;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.changed = changed;
        this.changedHigh = changedHigh;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        // Only the first word gets bit 0 forced on, so 8 becomes 9. changedHigh goes through
        // updateChangedFlags as stored, and defaultFlags is passed on unchanged.
        int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
        int updatedChangedHigh = ComposerUtils.updateChangedFlags(changedHigh);
        AppIcons.renderScreen(entries, selection, onSelect, options, title, subtitle, onAction, selectedKeys,
                onToggle, groups, expandedKeys, enabled, onConfirm, onDismiss, composer, updatedChanged,
                updatedChangedHigh, defaultFlags);
        return UnitValue.value;
    }
}
