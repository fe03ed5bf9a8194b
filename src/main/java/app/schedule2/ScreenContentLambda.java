/*
 * Makes one of two stored screen calls when invoked with a composer: variant 0 calls
 * HomeScreen.show and variant 1 calls AgentScreen.show. The fields are shared, so title, subtitle,
 * leading, trailing, action and footer are lists or D3.c_2 callbacks in variant 0 but D3.a_2
 * callbacks in variant 1, and invoke casts them per variant. Both calls get flags with its low bit
 * set and modifiers, each passed through R.d_2.g0.
 */
package app.schedule2;

import java.util.List;
import app.ui.RuntimeManagementUiState;
import app.settings3.AgentScreen;

public final class ScreenContentLambda implements D3.e_2 {
    /**
     * Set by the constructor used; the default branch serves variant 1.
     */
    public final int variant;
    /**
     * A List in variant 0 and a RuntimeManagementUiState in variant 1.
     */
    public final Object scope;
    public final D3.a_2 onClick;
    public final D3.a_2 onLongClick;
    public final D3.a_2 onDismiss;
    public final D3.a_2 onConfirm;
    public final Object title;
    public final Object subtitle;
    public final q3.e_2 leading;
    public final q3.e_2 trailing;
    public final q3.e_2 action;
    public final D3.e_2 content;
    public final D3.c_2 header;
    public final q3.e_2 footer;
    public final int flags;
    public final int modifiers;

    /**
     * Variant 0: scope, title and subtitle are lists, header comes first among the callbacks, and
     * content, onDismiss and onConfirm come last.
     */
    public ScreenContentLambda(List scope, List title, List subtitle, D3.c_2 header, D3.a_2 onClick, D3.a_2 onLongClick, D3.c_2 leading, D3.c_2 trailing, D3.c_2 action, D3.c_2 footer, D3.e_2 content, D3.a_2 onDismiss, D3.a_2 onConfirm, int flags, int modifiers) {
        this.variant = 0;
        this.scope = scope;
        this.title = title;
        this.subtitle = subtitle;
        this.header = header;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.leading = leading;
        this.trailing = trailing;
        this.action = action;
        this.footer = footer;
        this.content = content;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.flags = flags;
        this.modifiers = modifiers;
    }

    /**
     * Variant 1 stores title, subtitle and footer as D3.a_2 callbacks, not lists; header is its
     * only D3.c_2.
     */
    public ScreenContentLambda(RuntimeManagementUiState scope, D3.a_2 onClick, D3.a_2 onLongClick, D3.a_2 onDismiss, D3.a_2 onConfirm, D3.a_2 title, D3.a_2 subtitle, D3.a_2 leading, D3.a_2 trailing, D3.a_2 action, D3.e_2 content, D3.c_2 header, D3.a_2 footer, int flags, int modifiers) {
        this.variant = 1;
        this.scope = scope;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.title = title;
        this.subtitle = subtitle;
        this.leading = leading;
        this.trailing = trailing;
        this.action = action;
        this.content = content;
        this.header = header;
        this.footer = footer;
        this.flags = flags;
        this.modifiers = modifiers;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        q3.y_2 unit;
        switch (this.variant) {
            case 0:
                R.q_2 composer = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                int changedFlags = R.d_2.g0(this.flags | 1);
                int changedFlags2 = R.d_2.g0(this.modifiers);
                // The arguments follow the variant-0 constructor order exactly.
                HomeScreen.show((List) this.scope, (List) this.title, (List) this.subtitle, this.header, this.onClick, this.onLongClick, (D3.c_2) this.leading, (D3.c_2) this.trailing, (D3.c_2) this.action, (D3.c_2) this.footer, this.content, this.onDismiss, this.onConfirm, composer, changedFlags, changedFlags2);
                unit = q3.y_2.a;
                return unit;
            default:
                R.q_2 composer2 = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                // AgentScreen.show takes the variant-1 constructor order; the casts to D3.a_2
                // would fail on variant 0's lists.
                AgentScreen.show((RuntimeManagementUiState) this.scope, this.onClick, this.onLongClick, this.onDismiss, this.onConfirm, (D3.a_2) this.title, (D3.a_2) this.subtitle, (D3.a_2) this.leading, (D3.a_2) this.trailing, (D3.a_2) this.action, this.content, this.header, (D3.a_2) this.footer, composer2, R.d_2.g0(this.flags | 1), R.d_2.g0(this.modifiers));
                unit = q3.y_2.a;
                return unit;
        }
    }
}
