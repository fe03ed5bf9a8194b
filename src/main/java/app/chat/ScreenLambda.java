/*
 * Renders one of three composables that each take a String and an Action0, chosen by kind. kind 0
 * calls WebViewComposables.renderNavigationBar, 1 calls Comparisons.renderComparisonRow, and any
 * other value calls ClaudeScreens.renderErrorMessage. Each call gets label, action, the Composer,
 * and changedFlags with bit 0 set after updateChangedFlags.
 */
package app.chat;

import app.webview.WebViewComposables;
import compose.Composer;
import compose.ComposerUtils;
import functions.Action0;
import functions.Function2;
import result.UnitValue;
import app.settings3.ClaudeScreens;
import app.settings3.Comparisons;

public final class ScreenLambda implements Function2 {
    public final int kind;
    public final String label;
    public final Action0 action;
    public final int changedFlags;

    /**
     * The argument order is label, action, flags and then kind, which differs from the field
     * order.
     */
    public ScreenLambda(String str, Action0 action0, int changedFlags, int i) {
        this.kind = i;
        this.label = str;
        this.action = action0;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        Composer composer = (Composer) p0;
        ((Integer) p1).intValue();
        // Every branch forms its flags the same way; for changedFlags 4, each passes
        // updateChangedFlags(5). Any kind other than 0 or 1 reaches the last branch.
        if (kind == 0) {
            int changedFlag = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
            WebViewComposables.renderNavigationBar(label, action, composer, changedFlag);
        } else if (kind == 1) {
            int changedFlag2 = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
            Comparisons.renderComparisonRow(label, action, composer, changedFlag2);
        } else {
            int changedFlag3 = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
            ClaudeScreens.renderErrorMessage(label, action, composer, changedFlag3);
        }
        return UnitValue.VALUE;
    }
}
