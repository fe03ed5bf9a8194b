/*
 * Calls one of five rendering functions with two stored objects, two ints and the composer. The
 * kind chooses the target, and the casts on first and second must match it. The two constructors
 * store the same fields and differ only in argument order. Most kinds derive flags from flags with
 * bit 0 set. Kind 3 instead derives them from value and passes flags through unchanged as a second
 * int.
 */
package app.chat;

import java.util.ArrayList;
import java.util.List;
import app.webview.WebViewScreens;
import app.settings3.AppHelpers;
import app.settings3.ClaudeScreens;
import app.settings3.UiHelpers;

public final class LambdaBinder implements D3.e_2 {
    public final int value;
    public final Object first;
    public final Object second;
    public final int flags;
    public final int kind;

    /**
     * Takes the int first. The other constructor takes the two objects first, and both produce
     * identical state.
     */
    public LambdaBinder(int value, Object first, Object second, int flags, int kind) {
        this.kind = kind;
        this.value = value;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    public LambdaBinder(Object first, Object second, int value, int flags, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) composerArg;
        Integer changedValue = (Integer) changedArg;
        switch (kind) {
            case 0:
                changedValue.getClass();
                int itemsFlags = R.d_2.g0(this.flags | 1);
                D3.c_2 callback = (D3.c_2) this.second;
                // first must be an actual ArrayList at runtime. Passing another List
                // implementation fails at this cast.
                ArrayList arrayList = (ArrayList) ((List) this.first);
                WebViewScreens.renderItems(this.value, arrayList, callback, composer, itemsFlags);
                return q3.y_2.a;
            case 1:
                changedValue.intValue();
                int titledFlags = R.d_2.g0(this.flags | 1);
                AppHelpers.showTitledText(this.value, (String) this.first, (String) this.second, composer, titledFlags);
                return q3.y_2.a;
            case 2:
                changedValue.intValue();
                int dialogFlags = R.d_2.g0(this.flags | 1);
                ClaudeScreens.renderConfirmDialog(this.value, (D3.a_2) this.first, (D3.a_2) this.second, composer, dialogFlags);
                return q3.y_2.a;
            case 3:
                changedValue.getClass();
                // Here value is the one given bit 0. For example, value 8 becomes 9 before
                // R.d_2.g0, while flags goes on as is.
                int contentFlags = R.d_2.g0(this.value | 1);
                int defaultFlags = this.flags;
                Z.b_2 composableLambda = (Z.b_2) ((D3.e_2) this.second);
                AppHelpers.showContentBox((d0.q_2) this.first, composableLambda, composer, contentFlags, defaultFlags);
                return q3.y_2.a;
            // Kind 4 and any kind not listed above render the provider icon, with first as a
            // String and second as a d0.q_2.
            default:
                changedValue.getClass();
                int iconFlags = R.d_2.g0(this.flags | 1);
                d0.q_2 modifier = (d0.q_2) this.second;
                int iconValue = this.value;
                UiHelpers.renderProviderIcon((String) this.first, modifier, iconValue, composer, iconFlags);
                return q3.y_2.a;
        }
    }
}
