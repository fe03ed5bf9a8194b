/*
 * Renders one of three composables that each take two Action0 callbacks, chosen by kind. kind 0
 * calls WebViewComposables.renderUrlBar, 1 calls MathUtils.renderDualActions, and any other value
 * calls CodeViewerComposablesKt.CodeViewerTopBar. Each call gets first, second, the Composer, and
 * changedFlags with bit 0 set after updateChangedFlags.
 */
package app.chat;

import app.ui.CodeViewerComposablesKt;
import app.webview.WebViewComposables;
import compose.Composer;
import compose.ComposerUtils;
import functions.Action0;
import functions.Function2;
import math.MathUtils;
import result.UnitValue;

public final class PairLambda implements Function2 {
    public final int kind;
    public final Action0 first;
    public final Action0 second;
    public final int changedFlags;

    /**
     * The arguments are the first action, the second action, the flags and then kind; kind is
     * stored first although it is passed last.
     */
    public PairLambda(Action0 action0, Action0 secondAction, int changedFlags, int i) {
        this.kind = i;
        this.first = action0;
        this.second = secondAction;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        Composer composer = (Composer) p0;
        ((Integer) p1).intValue();
        // The Integer argument is only unboxed, so a null value throws before anything renders.
        // For changedFlags 2, each branch passes updateChangedFlags(3).
        if (kind == 0) {
            int changedFlag = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
            WebViewComposables.renderUrlBar(first, second, composer, changedFlag);
        } else if (kind == 1) {
            int changedFlag2 = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
            MathUtils.renderDualActions(first, second, composer, changedFlag2);
        } else {
            int changedFlag3 = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
            CodeViewerComposablesKt.CodeViewerTopBar(first, second, composer, changedFlag3);
        }
        return UnitValue.VALUE;
    }
}
