package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import app.theme.ThemeColors;

import java.util.Set;

/**
 * One class with three behaviours. kind is 0, 1 or 2 depending on the constructor used, and target
 * and state change type with it.
 */
public final class StatusBarAction implements D3.a_2 {
    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final Object state;

    public StatusBarAction(boolean z, D3.a_2 action0, R.X_2 mutableState) {
        this.kind = 0;
        this.enabled = z;
        this.target = action0;
        this.state = mutableState;
    }

    public StatusBarAction(D3.e_2 function2, boolean z, R.X_2 mutableState) {
        this.kind = 1;
        this.target = function2;
        this.enabled = z;
        this.state = mutableState;
    }

    public StatusBarAction(View view, ThemeColors themeColors, boolean z) {
        this.kind = 2;
        this.target = view;
        this.state = themeColors;
        this.enabled = z;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                boolean z = this.enabled;
                Object obj = this.target;
                Object obj2 = this.state;
                // Kind 0 acts only when disabled. It sets the state to false before running the
                // action, so the action already sees the cleared state.
                if (!z) {
                    Boolean bool = Boolean.FALSE;
                    ((R.X_2) obj2).setValue(bool);
                    ((D3.a_2) obj).invoke();
                }
                return q3.y_2.a;
            case 1:
                D3.e_2 function2 = (D3.e_2) this.target;
                boolean booleanValue = this.enabled;
                R.X_2 mutableState = (R.X_2) this.state;
                // Kind 1 hands over the current set and the negated flag, then resets the state.
                // In the other order the callback would get the reset value.
                function2.invoke((Set) mutableState.getValue(), Boolean.valueOf(!booleanValue));
                mutableState.setValue(r3.w_2.h);
                return q3.y_2.a;
            default:
                View view = (View) this.target;
                Context context = view.getContext();
                // Only an Activity context has a window here; any other context makes this branch
                // a no-op.
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        ThemeColors themeColors = (ThemeColors) this.state;
                        window.setStatusBarColor(k0.I_2.D(themeColors.surface0));
                        window.setNavigationBarColor(k0.I_2.D(themeColors.surface0));
                        // The insets helper is chosen by API level, with separate types for 35 and
                        // up, 30 to 34, and below 30.
                        if (Build.VERSION.SDK_INT >= 30) {
                            new p1.j(8, view).j = view;
                        }
                        app.settings3.Z0 insetsLegacy = Build.VERSION.SDK_INT >= 35 ? new p1.X_2(window) : Build.VERSION.SDK_INT >= 30 ? new p1.W_2(window) : new p1.V_2(window);
                        // Both calls receive the negated flag, so enabled true passes false to
                        // each.
                        boolean z2 = !this.enabled;
                        insetsLegacy.K(z2);
                        insetsLegacy.J(z2);
                    }
                }
                return q3.y_2.a;
        }
    }
}
