/*
 * Routes a two-argument invoke to one of three screen renderers chosen by kind, forwarding the
 * stored state object, six callbacks, two booleans and a flag word. The first constructor takes
 * kind explicitly and stores callbacks in callback and extra. The second fixes kind 2 and stores
 * Strings there, so those fields and items are typed Object and cast in each branch.
 */
package app.ui;

import app.runtime.AntigravityControllerState;
import app.runtime.ClaudeCodeUiState;
import app.settings3.AppScreens;
import app.settings3.ClaudeScreens;
import app.settings3.UiHelpers;

import java.util.List;

public final class ContentLambda implements D3.e_2 {
    public final int kind;
    /**
     * Holds an AntigravityControllerState for kind 0, a ClaudeCodeUiState for kind 1 and a List
     * for kind 2; the cast in invoke must match kind.
     */
    public final Object items;
    public final D3.a_2 onClick;
    public final D3.c_2 onSelect;
    public final D3.a_2 onBack;
    public final D3.c_2 onQuery;
    public final D3.a_2 onDismiss;
    public final Object callback;
    public final Object extra;
    public final boolean enabled;
    public final boolean active;
    public final int flags;

    /**
     * Callers pass kind 0 or 1 here, since any other kind reaches the default branch, whose String
     * casts fail on the D3 values this constructor stores.
     */
    public ContentLambda(Object items, D3.a_2 onClick, D3.c_2 onSelect, D3.a_2 onBack, D3.c_2 onQuery, D3.a_2 onDismiss, D3.a_2 callback, D3.c_2 extra, boolean enabled, boolean active, int flags, int kind) {
        this.kind = kind;
        this.items = items;
        this.onClick = onClick;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.onQuery = onQuery;
        this.onDismiss = onDismiss;
        this.callback = callback;
        this.extra = extra;
        this.enabled = enabled;
        this.active = active;
        this.flags = flags;
    }

    public ContentLambda(List items, String callback, boolean enabled, D3.a_2 onClick, D3.c_2 onSelect, D3.a_2 onBack, boolean active, D3.a_2 onDismiss, String extra, D3.c_2 onQuery, int flags) {
        this.kind = 2;
        this.items = items;
        this.callback = callback;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.active = active;
        this.onDismiss = onDismiss;
        this.extra = extra;
        this.onQuery = onQuery;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (kind) {
            // The second argument is unboxed only as a check, so null throws; its value is not
            // used, and R.d_2.g0 always receives flags with the low bit set.
            case 0: {
                R.q_2 composer = (R.q_2) a;
                ((Integer) b).intValue();
                int newFlags = R.d_2.g0(flags | 1);
                AppScreens.MessageContent((AntigravityControllerState) items, onClick, onSelect, onBack, onQuery, onDismiss, (D3.a_2) callback, (D3.c_2) extra, enabled, active, composer, newFlags);
                return q3.y_2.a;
            }
            case 1: {
                R.q_2 composer = (R.q_2) a;
                ((Integer) b).intValue();
                int newFlags = R.d_2.g0(flags | 1);
                ClaudeScreens.renderAuthContent((ClaudeCodeUiState) items, onClick, onSelect, onBack, onQuery, onDismiss, (D3.a_2) callback, (D3.c_2) extra, enabled, active, composer, newFlags);
                return q3.y_2.a;
            }
            default: {
                R.q_2 composer = (R.q_2) a;
                ((Integer) b).intValue();
                int newFlags = R.d_2.g0(flags | 1);
                // Kind 2 takes its arguments in a different order, with the two Strings and the
                // two booleans placed among the callbacks.
                UiHelpers.renderWorkspaceSection((List) items, (String) callback, enabled, onClick, onSelect, onBack, active, onDismiss, (String) extra, onQuery, composer, newFlags);
                return q3.y_2.a;
            }
        }
    }
}
