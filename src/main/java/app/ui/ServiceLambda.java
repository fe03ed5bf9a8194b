/*
 * Forwards a two-argument invoke to AppScreensKt.renderRetryButton for kind 0 or
 * UiHelpers.renderCountLabel for kind 1. Each call gets index, the stored callback or String, and
 * flags with the low bit set via R.d_2.g0; the constructor used fixes both kind and what callback
 * holds.
 */
package app.ui;

import app.settings3.AppScreensKt;
import app.settings3.UiHelpers;

public final class ServiceLambda implements D3.e_2 {
    public final int kind;
    public final int index;
    public final Object callback;
    public final int flags;

    public ServiceLambda(int index, int flags, D3.a_2 callback) {
        this.kind = 0;
        this.index = index;
        this.callback = callback;
        this.flags = flags;
    }

    public ServiceLambda(String callback, int index, int flags) {
        this.kind = 1;
        this.callback = callback;
        this.index = index;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        int kind = this.kind;
        // Both arguments are cast and unboxed before the switch, so a wrong type or a null second
        // argument throws whatever the kind.
        R.q_2 composer = (R.q_2) a;
        ((Integer) b).intValue();
        switch (kind) {
            case 0: {
                int newFlags = R.d_2.g0(flags | 1);
                AppScreensKt.renderRetryButton(index, (D3.a_2) callback, composer, newFlags);
                return q3.y_2.a;
            }
            default: {
                int newFlags = R.d_2.g0(flags | 1);
                UiHelpers.renderCountLabel((String) callback, index, composer, newFlags);
                return q3.y_2.a;
            }
        }
    }
}
