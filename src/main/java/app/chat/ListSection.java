/*
 * Composable lambda that redraws a list of items together with a selection callback. Variant 0
 * uses WebViewUtils.renderList. Variant 1 and every other value use TerminalScreens.ServerList, so
 * those two branches draw the same thing.
 */
package app.chat;

import app.ui.TerminalScreens;
import app.webview.WebViewUtils;
import functions.Callback1;
import functions.Function2;
import java.util.List;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class ListSection implements Function2 {
    public final int variant;
    public final List items;
    public final Callback1 onSelect;
    public final int changed;

    /**
     * The serverList argument is stored as items for every variant, including variant 0, which
     * passes it to renderList.
     */
    public ListSection(List serverList, Callback1 onSelect, int changed, int variant) {
        this.variant = variant;
        this.items = serverList;
        this.onSelect = onSelect;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int variant = this.variant;
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        switch (variant) {
            case 0:
                {
                    // Bit 0 is set on the captured flags before updateChangedFlags, so a stored 0
                    // becomes 1.
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    WebViewUtils.renderList(items, onSelect, composer, updatedChanged);
                    return UnitValue.value;
                }
            case 1:
                {
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    TerminalScreens.ServerList(items, onSelect, composer, updatedChanged);
                    return UnitValue.value;
                }
            default:
                {
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    TerminalScreens.ServerList(items, onSelect, composer, updatedChanged);
                    return UnitValue.value;
                }
        }
    }
}
