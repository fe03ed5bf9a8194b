/*
 * Renders one of six composables, chosen by kind, each of which takes only a flags word and the
 * Composer. When invoked with a Composer and an Integer, the Integer is unboxed and then
 * discarded, value gets bit 0 set and goes through ComposerUtils.updateChangedFlags, and the
 * chosen renderer runs; the result is always UnitValue.VALUE.
 */
package app.chat;

import app.webview.WebViewComposables;
import compose.Composer;
import compose.ComposerUtils;
import functions.Function2;
import result.UnitValue;
import app.settings3.AppScreensKt;
import app.settings3.ClaudeScreens;
import app.settings3.UiComponents;
import app.settings3.UiHelpers;

public final class ActionLambda implements Function2 {
    public final int kind;
    public final int value;

    /**
     * The first argument becomes value and the second becomes kind, the reverse of the field
     * order.
     */
    public ActionLambda(int i, int i2) {
        this.kind = i2;
        this.value = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        Composer composer = (Composer) p0;
        Integer i = (Integer) p1;
        // Kinds 0 to 4 each pick a fixed renderer, and any other kind, negatives included, reaches
        // the default branch; for value 6 every branch passes updateChangedFlags(7).
        switch (kind) {
            case 0:
                i.intValue();
                WebViewComposables.renderSessionHeader(ComposerUtils.updateChangedFlags(this.value | 1), composer);
                return UnitValue.VALUE;
            case 1:
                i.intValue();
                WebViewComposables.renderWebPreview(ComposerUtils.updateChangedFlags(this.value | 1), composer);
                return UnitValue.VALUE;
            case 2:
                i.intValue();
                AppScreensKt.renderDivider(ComposerUtils.updateChangedFlags(this.value | 1), composer);
                return UnitValue.VALUE;
            case 3:
                i.intValue();
                UiComponents.SectionDivider(ComposerUtils.updateChangedFlags(this.value | 1), composer);
                return UnitValue.VALUE;
            case 4:
                // getClass, like intValue in the other branches, throws NullPointerException when
                // the Integer argument is null.
                i.getClass();
                UiHelpers.renderActionButton(ComposerUtils.updateChangedFlags(this.value | 1), composer);
                return UnitValue.VALUE;
            default:
                i.intValue();
                ClaudeScreens.renderEmptyState(ComposerUtils.updateChangedFlags(this.value | 1), composer);
                return UnitValue.VALUE;
        }
    }
}
