/*
 * Makes one of four Q2_2.l calls, chosen by kind, each with a matching IntSetterAction and a
 * content field from ComposableLambdaCache. Kind 0 uses dividerLambda, kind 1 uses checkboxLambda
 * and kind 2 uses listItemLambda; every other kind uses tooltipLambda with an action of kind 3.
 * The action is built from onValueChange, source and expanded, and it is held across calls through
 * c.O and c.j0. A new action is made only when c.g(onValueChange) is true or c.O returns m_2.a.
 */
package app.settings3;

import D3.a_2;
import D3.c_2;
import D3.e_2;
import O.Q2_2;
import R.b0_2;
import R.m_2;
import R.q_2;
import R.X_2;
import Z.b_2;
import q3.y_2;

public final class IntPickerContent implements e_2 {
    public final int kind;
    public final c_2 onValueChange;
    public final b0_2 source;
    public final X_2 expanded;

    public IntPickerContent(c_2 onValueChange, b0_2 source, X_2 expanded, int kind) {
        this.kind = kind;
        this.onValueChange = onValueChange;
        this.source = source;
        this.expanded = expanded;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 2: {
                q_2 c = (q_2) composer;
                int flags = ((Number) changed).intValue();
                // The work runs unless the low two bits of flags equal 2 and c.E() is true; in
                // that case only c.T() runs. For example, flags 2 with c.E() true takes the c.T()
                // path, while flags 3 or 0 always does the work.
                if ((flags & 3) != 2 || !c.E()) {
                    // Each kind passes its own constant to c.Z. The matching c.q(false) comes
                    // after the action has been settled, so the Z and q calls stay paired around
                    // the slot lookup.
                    c.Z(145939470);
                    c_2 cb = this.onValueChange;
                    boolean dirty = c.g(cb);
                    Object slot = c.O();
                    // When the slot is reused, the stored action keeps the source and expanded it
                    // was built with; only onValueChange is checked here.
                    if (dirty || slot == m_2.a) {
                        slot = new IntSetterAction(cb, this.source, this.expanded, 2);
                        c.j0(slot);
                    }
                    a_2 actionHandler = (a_2) slot;
                    c.q(false);
                    b_2 label = ComposableLambdaCache.listItemLambda;
                    // The content field goes in the tenth position. The trailing 805306368 and 510
                    // are the same in all four kinds, and the enabled argument is always false.
                    Q2_2.l(actionHandler, null, false, null, null, null, null, null, null, label, c, 805306368, 510);
                } else c.T();
                return y_2.a;
            }
            case 1: {
                q_2 c = (q_2) composer;
                int flags = ((Number) changed).intValue();
                if ((flags & 3) != 2 || !c.E()) {
                    c.Z(145841594);
                    c_2 cb = this.onValueChange;
                    boolean dirty = c.g(cb);
                    Object slot = c.O();
                    if (dirty || slot == m_2.a) {
                        slot = new IntSetterAction(cb, source, expanded, 1);
                        c.j0(slot);
                    }
                    a_2 actionHandler = (a_2) slot;
                    c.q(false);
                    b_2 label = ComposableLambdaCache.checkboxLambda;
                    Q2_2.l(actionHandler, null, false, null, null, null, null, null, null, label, c, 805306368, 510);
                } else c.T();
                return y_2.a;
            }
            case 0: {
                q_2 c = (q_2) composer;
                int flags = ((Number) changed).intValue();
                if ((flags & 3) != 2 || !c.E()) {
                    c.Z(145804854);
                    c_2 cb = this.onValueChange;
                    boolean dirty = c.g(cb);
                    Object slot = c.O();
                    if (dirty || slot == m_2.a) {
                        slot = new IntSetterAction(cb, source, expanded, 0);
                        c.j0(slot);
                    }
                    a_2 actionHandler = (a_2) slot;
                    c.q(false);
                    b_2 label = ComposableLambdaCache.dividerLambda;
                    Q2_2.l(actionHandler, null, false, null, null, null, null, null, null, label, c, 805306368, 510);
                } else c.T();
                return y_2.a;
            }
            default: {
                q_2 c = (q_2) composer;
                int flags = ((Number) changed).intValue();
                if ((flags & 3) != 2 || !c.E()) {
                    c.Z(145979442);
                    c_2 cb = this.onValueChange;
                    boolean dirty = c.g(cb);
                    Object slot = c.O();
                    if (dirty || slot == m_2.a) {
                        // Kind 3 and any unmatched kind build the action with kind 3, whatever the
                        // kind value actually was.
                        slot = new IntSetterAction(cb, source, expanded, 3);
                        c.j0(slot);
                    }
                    a_2 actionHandler = (a_2) slot;
                    c.q(false);
                    b_2 label = ComposableLambdaCache.tooltipLambda;
                    Q2_2.l(actionHandler, null, false, null, null, null, null, null, null, label, c, 805306368, 510);
                } else c.T();
                return y_2.a;
            }
        }
    }
}
