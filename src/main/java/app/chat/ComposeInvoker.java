/*
 * Calls MathUtils.renderStyledButton with a stored int, action and flag, plus the composer from
 * invoke and flags derived from the stored changed value.
 */
package app.chat;

import math.MathUtils;

public final class ComposeInvoker implements D3.e_2 {
    public final int value;
    public final D3.a_2 action;
    public final boolean flag;
    public final int changed;

    public ComposeInvoker(int value, int changed, D3.a_2 action, boolean flag) {
        this.value = value;
        this.flag = flag;
        this.action = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Integer) changedArg).intValue();
        // The lowest bit is forced on. For example, changed 4 gives 5 before R.d_2.g0.
        int iChangedFlags = R.d_2.g0(this.changed | 1);
        MathUtils.renderStyledButton(this.value, iChangedFlags, this.action, (R.q_2) composerArg, this.flag);
        return q3.y_2.a;
    }
}
