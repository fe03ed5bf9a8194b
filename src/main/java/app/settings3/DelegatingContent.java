/*
 * Puts three different calls behind one e_2 invoke method and picks among them by the kind value
 * that each constructor fixes. The fields are shared slots whose real types depend on kind: text
 * is a String for kinds 0 and 1 but an a_2 for kind 2, and action holds a b_2, a c_2 or an a_2.
 * invoke casts each slot back to the type stored by the constructor for that kind. The fields are
 * final and set only in these constructors, so the casts match what was stored.
 */
package app.settings3;

import java.util.List;
import D3.a_2;
import D3.c_2;
import D3.e_2;
import R.q_2;
import Z.b_2;
import app.theme.ThemeMode;
import app.navigation.ChatDeepLink;
import app.navigation.AppScreenKt;
import app.webview.OptionListKt;
import q3.y_2;

public final class DelegatingContent implements e_2 {
    public final int kind;
    public final Object text;
    public final boolean enabled;
    public final Object key;
    public final int flags;
    public final Object data;
    public final q3.e_2 action;
    public final int code;

    /**
     * Sets kind 2. invoke handles kind 2 in its default branch, which calls AppScreenKt.AppScreen.
     */
    public DelegatingContent(a_2 text, boolean enabled, ThemeMode key, int flags, ChatDeepLink data, a_2 action, int code) {
        this.kind = 2;
        this.text = text;
        this.enabled = enabled;
        this.key = key;
        this.flags = flags;
        this.data = data;
        this.action = action;
        this.code = code;
    }

    public DelegatingContent(String text, boolean enabled, String key, List data, b_2 action, int flags, int code) {
        this.kind = 0;
        this.text = text;
        this.enabled = enabled;
        this.key = key;
        this.data = data;
        this.action = action;
        this.flags = flags;
        this.code = code;
    }

    public DelegatingContent(q0.f_2 data, String text, boolean enabled, c_2 action, String key, int flags, int code) {
        this.kind = 1;
        this.data = data;
        this.text = text;
        this.enabled = enabled;
        this.action = action;
        this.key = key;
        this.flags = flags;
        this.code = code;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        q_2 c = (q_2) composer;
        switch (this.kind) {
            case 0: {
                // In kinds 0 and 1, flags is ORed with 1 before going to R.d_2.g0, and code is
                // passed through unchanged; for example, flags 6 becomes 7.
                int updatedFlags = R.d_2.g0(this.flags | 1);
                b_2 content = (b_2) this.action;
                OptionListKt.OptionList((String) this.text, this.enabled, (String) this.key, (List) this.data, content, c, updatedFlags, this.code);
                return y_2.a;
            }
            case 1: {
                int updatedFlags = R.d_2.g0(this.flags | 1);
                AppScreensKt.renderToggleRow((q0.f_2) this.data, (String) this.text, this.enabled, (c_2) this.action, (String) this.key, c, updatedFlags, this.code);
                return y_2.a;
            }
            // Reached by kind 2. changed is cast to Number and getClass is called on it, so a
            // non-Number throws ClassCastException and null throws NullPointerException. Kinds 0
            // and 1 never read changed.
            default: {
                ((Number) changed).getClass();
                // Here the roles swap: code, not flags, gets the OR with 1 before R.d_2.g0, and
                // flags is passed to AppScreen as an ordinary argument.
                int updatedFlags = R.d_2.g0(this.code | 1);
                ChatDeepLink data = (ChatDeepLink) this.data;
                a_2 onAction = (a_2) this.action;
                AppScreenKt.AppScreen((a_2) this.text, this.enabled, (ThemeMode) this.key, this.flags, data, onAction, c, updatedFlags);
                return y_2.a;
            }
        }
    }
}
