/*
 * Calls WebViewScreens.setRange with a stored start and end, the composer, and flags derived from
 * the stored changed value.
 */
package app.chat;

import app.webview.WebViewScreens;

public final class LayoutLambda implements D3.e_2 {
    public final long start;
    public final long end;
    public final int changed;

    public LayoutLambda(long start, long end, int changed) {
        this.start = start;
        this.end = end;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Integer) changedArg).intValue();
        // Bit 0 is forced on. For example, changed 0 becomes 1.
        int iChangedFlags = R.d_2.g0(this.changed | 1);
        WebViewScreens.setRange(this.start, this.end, (R.q_2) composerArg, iChangedFlags);
        return q3.y_2.a;
    }
}
