/*
 * Calls one of two rendering functions with a stored boolean, a callback, the composer and flags
 * derived from the stored changed value. Kind 0 renders a toggle in WebViewScreens; any other kind
 * renders TerminalScreens.SpecialKeyRow.
 */
package app.chat;

import app.ui.TerminalScreens;
import app.webview.WebViewScreens;

public final class ToggleLambda implements D3.e_2 {
    public final boolean flag;
    public final D3.c_2 callback;
    public final int changed;
    public final int kind;

    public ToggleLambda(boolean flag, D3.c_2 callback, int changed, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.callback = callback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) composerArg;
        ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                // Bit 0 of changed is forced on. For example, 6 becomes 7 before R.d_2.g0.
                int toggleFlags = R.d_2.g0(this.changed | 1);
                WebViewScreens.renderToggle(this.flag, this.callback, composer, toggleFlags);
                return q3.y_2.a;
            // Every kind other than 0 takes this branch, so it also covers unexpected kind values.
            default:
                int keyRowFlags = R.d_2.g0(this.changed | 1);
                TerminalScreens.SpecialKeyRow(this.flag, this.callback, composer, keyRowFlags);
                return q3.y_2.a;
        }
    }
}
