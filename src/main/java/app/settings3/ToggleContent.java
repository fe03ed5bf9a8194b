/*
 * Calls a Q2_2 function with onToggle and an enabled flag taken from a CustomProviderDialog. Kind
 * 0 is enabled when isBusy() is false, builds its content through g_2.b from a
 * SettingsContentLambda of 7 and the dialog, and calls Q2_2.b. Every other kind is enabled when
 * isSubmitting is false, uses DialogLambdas.buttonLabel and calls Q2_2.l.
 */
package app.settings3;

import D3.a_2;
import D3.e_2;
import O.Q2_2;
import R.q_2;
import Z.b_2;
import Z.g_2;
import app.chat.SettingsContentLambda;
import q3.y_2;

public final class ToggleContent implements e_2 {
    public final int kind;
    public final a_2 onToggle;
    public final CustomProviderDialog state;

    public ToggleContent(a_2 onToggle, CustomProviderDialog state, int kind) {
        this.kind = kind;
        this.onToggle = onToggle;
        this.state = state;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            default: {
                q_2 c = (q_2) composer;
                int flags = ((Number) changed).intValue();
                if ((flags & 3) != 2 || !c.E()) {
                    // isSubmitting is read on each invoke, so the enabled value passed as the
                    // third argument follows the dialog's state at that moment.
                    boolean z = !this.state.isSubmitting;
                    b_2 j = DialogLambdas.buttonLabel;
                    Q2_2.l(this.onToggle, null, z, null, null, null, null, null, null, j, c, 805306368, 506);
                } else c.T();
                return y_2.a;
            }
            case 0: {
                q_2 c = (q_2) composer;
                int flags = ((Number) changed).intValue();
                if ((flags & 3) != 2 || !c.E()) {
                    CustomProviderDialog s = this.state;
                    boolean z = !s.isBusy();
                    // A new SettingsContentLambda is created on each pass that gets here, and
                    // g_2.b wraps it under a fixed key.
                    b_2 j = g_2.b(253567158, new SettingsContentLambda(7, s), c);
                    Q2_2.b(this.onToggle, null, z, null, null, null, null, null, null, j, c, 805306368, 506);
                } else c.T();
                return y_2.a;
            }
        }
    }
}
