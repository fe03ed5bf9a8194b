/*
 * Forwards a two-argument invoke to AppScreensKt.renderInstallCard or
 * ClaudeScreens.renderSessionActions, chosen by a kind that depends on which constructor was used.
 * The two constructors take id and flags in opposite order. The device field holds a CodexUiState
 * for kind 0 but a D3.a_2 for kind 1.
 */
package app.ui;

import app.runtime.CodexUiState;

import app.settings3.AppScreensKt;
import app.settings3.ClaudeScreens;

public final class DispatchLambda implements D3.e_2 {
    public final int kind;
    public final int id;
    public final boolean enabled;
    public final D3.a_2 onClick;
    public final D3.a_2 onLongClick;
    public final D3.a_2 onRetry;
    public final D3.a_2 onDismiss;
    public final Object device;
    public final int flags;

    public DispatchLambda(int id, boolean enabled, D3.a_2 onClick, D3.a_2 onLongClick, D3.a_2 onRetry, D3.a_2 onDismiss, D3.a_2 device, int flags) {
        this.kind = 1;
        this.id = id;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
        this.device = device;
        this.flags = flags;
    }

    public DispatchLambda(CodexUiState device, D3.a_2 onClick, D3.a_2 onLongClick, D3.a_2 onRetry, D3.a_2 onDismiss, boolean enabled, int id, int flags) {
        this.kind = 0;
        this.device = device;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
        this.enabled = enabled;
        this.id = id;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (kind) {
            case 0: {
                R.q_2 composer = (R.q_2) a;
                ((Integer) b).intValue();
                // Kind 0 derives the flag word from id | 1 and passes flags unchanged as the last
                // argument; for example, id 6 gives 7 before R.d_2.g0.
                int newFlags = R.d_2.g0(id | 1);
                AppScreensKt.renderInstallCard((CodexUiState) this.device, onClick, onLongClick, onRetry, this.onDismiss, enabled, composer, newFlags, this.flags);
                return q3.y_2.a;
            }
            default: {
                R.q_2 composer = (R.q_2) a;
                ((Integer) b).getClass();
                int newFlags = R.d_2.g0(this.flags | 1);
                D3.a_2 onDismiss = this.onDismiss;
                D3.a_2 device = (D3.a_2) this.device;
                ClaudeScreens.renderSessionActions(id, enabled, onClick, onLongClick, onRetry, onDismiss, device, composer, newFlags);
                return q3.y_2.a;
            }
        }
    }
}
