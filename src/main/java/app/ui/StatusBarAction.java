/*
 * One no-argument callback class serves three jobs, chosen by the constructor through kind. Kind 0
 * sets a Boolean state to false and runs an action. Kind 1 hands the set held in a MutableState to
 * a callback and then empties it. Kind 2 colours the status and navigation bars from theme
 * colours. The target and state fields are typed Object and cast back per kind, so each branch
 * relies on the constructor that set its kind.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import app.theme.ThemeColors;

import java.util.Set;

public final class StatusBarAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final Object state;

    public StatusBarAction(boolean z, kotlin.jvm.functions.Function0 action0, androidx.compose.runtime.MutableState mutableState) {
        this.kind = 0;
        this.enabled = z;
        this.target = action0;
        this.state = mutableState;
    }

    public StatusBarAction(kotlin.jvm.functions.Function2 function2, boolean z, androidx.compose.runtime.MutableState mutableState) {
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
    public final kotlin.Unit invoke() {
        switch (this.kind) {
            case 0:
                boolean z = this.enabled;
                Object obj = this.target;
                Object obj2 = this.state;
                // This acts only when enabled is false. The state is set to false before the
                // action runs; when enabled is true, nothing happens.
                if (!z) {
                    Boolean bool = Boolean.FALSE;
                    ((androidx.compose.runtime.MutableState) obj2).setValue(bool);
                    ((kotlin.jvm.functions.Function0) obj).invoke();
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                kotlin.jvm.functions.Function2 function2 = (kotlin.jvm.functions.Function2) this.target;
                boolean booleanValue = this.enabled;
                androidx.compose.runtime.MutableState mutableState = (androidx.compose.runtime.MutableState) this.state;
                // The set is read and passed before it is replaced with an empty set; clearing
                // first would hand the callback an empty set. The Boolean passed is the negation
                // of enabled.
                function2.invoke((Set) mutableState.getValue(), Boolean.valueOf(!booleanValue));
                mutableState.setValue(kotlin.collections.SetsKt.emptySet());
                return kotlin.Unit.INSTANCE;
            default:
                View view = (View) this.target;
                Context context = view.getContext();
                // Only a context that is itself an Activity is used. A view whose context merely
                // wraps an Activity, or a null window, leaves the bars unchanged.
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        ThemeColors themeColors = (ThemeColors) this.state;
                        window.setStatusBarColor(app.theme.ColorText.argb(themeColors.surface0));
                        window.setNavigationBarColor(app.theme.ColorText.argb(themeColors.surface0));
                        androidx.core.view.WindowInsetsControllerCompat insetsLegacy = new androidx.core.view.WindowInsetsControllerCompat(window, view);
                        // Light bar appearance is the inverse of enabled: enabled = true turns
                        // light appearance off for both bars, and false turns it on.
                        boolean z2 = !this.enabled;
                        insetsLegacy.setAppearanceLightStatusBars(z2);
                        insetsLegacy.setAppearanceLightNavigationBars(z2);
                    }
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
